/*
 * Sorts entries by descending priority, so priority 5 compares as -1 against priority 2 and lands
 * first. The timestamp is stored but never compared, so equal priorities tie.
 */
package com.dranevex.qxh.util;

class PriorityEntry implements Comparable {
    int priority = 0;
    long timestamp = 0;

    PriorityEntry(int priority, long timestamp) {
        this.priority = priority;
        this.timestamp = timestamp;
    }

    // 优先级高的排在前面
    public int comparePriority(PriorityEntry other) {
        if (priority > other.priority) {
            return -1;
        } else if (priority < other.priority) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int compareTo(Object o) {
        return comparePriority((PriorityEntry) o);
    }
}
