/*
 * Holds a named folder and the audio files listed under it.
 */
package app.media

class MediaFolder(
    var name: String
) {
    var audioFiles: List<AudioFile> = mutableListOf()
}
