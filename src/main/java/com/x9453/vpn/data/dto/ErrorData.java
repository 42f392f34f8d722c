package com.x9453.vpn.data.dto;

/**
 * Base of the error bodies. It has no fields, since nothing reads one.
 */
public class ErrorData {
}
