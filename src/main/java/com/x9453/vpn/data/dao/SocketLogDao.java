/*
 * Declares the socket log operations: read every entry as a Single, insert one entry, delete one
 * by id, or delete them all.
 */
package com.x9453.vpn.data.dao;

import com.x9453.vpn.data.entity.SocketLogEntity;

import io.reactivex.Single;

import java.util.List;

public interface SocketLogDao {
    Single<List<SocketLogEntity>> performAllLog();

    void deleteAllLog();

    void insertLog(SocketLogEntity socketLogEntity);

    void deleteLogById(long id);
}
