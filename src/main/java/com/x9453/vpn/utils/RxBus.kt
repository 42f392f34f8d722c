/*
 * Delivers content posted under a tag to every subscriber registered under that same tag, through
 * one shared instance. Each register call adds a new PublishSubject to the tag's list, and post
 * pushes content to each subject in that list. unregister drops the whole list, so all observers
 * of that tag stop receiving.
 */
package com.x9453.vpn.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

class RxBus private constructor() {
    private val subjectMapper = ConcurrentHashMap<Any, MutableList<Subject<Any>>>()

    fun post(tag: Any, content: Any) {
        val subjectList = subjectMapper[tag]

        // A tag that was never registered, or was removed by unregister, gives null here, and the
        // post is dropped without error.
        if (!isEmpty(subjectList)) {
            for (subject in subjectList!!) {
                subject.onNext(content)
            }
        }
    }

    fun register(tag: Any): Observable<*> {
        var subjectList = subjectMapper[tag]

        if (subjectList == null) {
            subjectList = ArrayList()
            subjectMapper[tag] = subjectList
        }

        val subject = PublishSubject.create<Any>()
        subjectList.add(subject)

        return subject
    }

    fun unregister(tag: Any) {
        if (subjectMapper[tag] != null) {
            subjectMapper.remove(tag)
        }
    }

    companion object {
        private var instance: RxBus = RxBus()

        @Synchronized
        fun getInstance(): RxBus {
            return instance
        }

        fun isEmpty(collection: Collection<Subject<*>>?): Boolean {
            return collection == null || collection.isEmpty()
        }
    }
}
