/*
 * Final subtype that adds nothing to ErrorData; it only gives that shape its own name.
 */
package com.x9453.vpn.data.dto;

public final class ErrorResponse extends ErrorData {
}
