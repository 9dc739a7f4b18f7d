package com.belmerix.speechify2.common.tts.models

/** The audio buffers fetched for a text, by the sections they cover. */
class BufferStore {
    private val buffers = mutableListOf<PlayerBuffer>()

    @Synchronized
    fun add(buffer: PlayerBuffer) {
        buffers.removeAll { it.section == buffer.section }
        buffers += buffer
    }

    /** The buffer whose section holds the position, or null when none does. */
    @Synchronized
    fun getBufferForPosition(position: PlayerPosition): PlayerBuffer? =
        buffers.firstOrNull { position in it.section }

    /**
     * The stretch buffered without a gap around the position (the buffers' sections joined), or
     * null when the position is not buffered.
     */
    @Synchronized
    fun getAggregateBufferedSectionAroundPosition(position: PlayerPosition): BufferSection? {
        val around = buffers.firstOrNull { position in it.section }?.section ?: return null
        var start = around.start
        var end = around.end
        val sorted = buffers.map { it.section }.sortedBy { it.start }
        var grown = true
        while (grown) {
            grown = false
            for (section in sorted) {
                if (section.start.charIndex <= end.charIndex + 1 && section.end > end) { end = section.end; grown = true }
                if (section.end.charIndex >= start.charIndex - 1 && section.start < start) { start = section.start; grown = true }
            }
        }
        return BufferSection(start, end)
    }
}
