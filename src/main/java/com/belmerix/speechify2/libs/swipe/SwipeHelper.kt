package com.belmerix.speechify2.libs.swipe

import java.util.Collections

/** Keeps each row's open/closed state by item id, so recycled rows restore it. */
class SwipeHelper {
    var enabled = true
    val stateLock = Any()
    val lockedIds: MutableSet<String> = Collections.synchronizedSet(HashSet())
    val mapLayouts: MutableMap<String, SwipeRevealLayout> = Collections.synchronizedMap(HashMap())
    val mapStates: MutableMap<String, Int> = Collections.synchronizedMap(HashMap())
}

/** Records a row's drag state under its id; opening one row closes the others. */
class SwipeStateListener(
    private val helper: SwipeHelper,
    private val id: String,
    private val layout: SwipeRevealLayout,
) : SwipeRevealLayout.DragStateChangeListener {
    override fun onDragStateChanged(state: Int) {
        synchronized(helper.stateLock) {
            helper.mapStates[id] = state
            if (state == SwipeRevealLayout.STATE_OPEN) {
                helper.mapLayouts.filter { it.key != id && it.value !== layout }.forEach { (otherId, other) ->
                    if (other.isOpened) {
                        helper.mapStates[otherId] = SwipeRevealLayout.STATE_CLOSE
                        other.close(true)
                    }
                }
            }
        }
    }
}
