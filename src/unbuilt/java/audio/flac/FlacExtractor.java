/*
 * Splits a FLAC stream into one audio track by stepping read through a fixed sequence of states.
 * Each call does one step: skip an ID3 tag, peek the marker and stream info, check the marker,
 * parse metadata blocks, check the first frame's sync code and pick a seek map, then cut frames. A
 * frame is found by scanning a 32 KiB buffer for the next valid header; the bytes before that
 * header form the current sample, timed by the sample number from the previous header. Seeking
 * either restarts parsing or lets FlacSeekMap drive reads until the target is reached.
 */
package audio.flac;

import bytes.ParsableBytes;

import com.google.android.exoplayer2.ParserException;

import extractor.BitReader;
import extractor.ExtractorSink;
import extractor.FlacStreamInfo;
import extractor.FrameHeaderReader;
import extractor.InputUtil;
import extractor.MetadataReader;
import extractor.PeekableInput;
import extractor.SeekMap;
import extractor.SeekPosition;
import extractor.SeekTableSeekMap;
import extractor.StreamExtractor;
import extractor.TrackSink;
import extractor.VorbisReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import metadata.MediaMetadata;

import pictures.PictureFrame;

import support.Charsets;

public final class FlacExtractor implements StreamExtractor {

  /**
   * The values are not in step order: read moves through 0, 1, 2, 3, 4, 5, so the stream-info peek
   * (1) runs before the marker check (2). Each step method sets the next value itself.
   */
  private static final int STATE_READ_ID3_METADATA = 0;
  private static final int STATE_READ_FLAC_STREAM_MARKER = 2;
  private static final int STATE_GET_STREAM_INFO = 1;
  private static final int STATE_GET_OTHER_METADATA = 3;
  private static final int STATE_READ_FIRST_FRAME_SYNC_CODE = 4;
  private static final int STATE_READ_FRAMES = 5;

  private static final int RESULT_CONTINUE = 0;
  private static final int RESULT_END_OF_INPUT = -1;

  private static final int BUFFER_LENGTH = 32768;

  // "fLaC" read as a big-endian int
  private static final long STREAM_MARKER = 1716281667L;

  // the 14-bit sync code that starts every frame
  private static final int FRAME_SYNC_CODE = 16382;

  private static final int BLOCK_TYPE_STREAM_INFO = 0;
  private static final int BLOCK_TYPE_SEEK_TABLE = 3;
  private static final int BLOCK_TYPE_VORBIS_COMMENT = 4;
  private static final int BLOCK_TYPE_PICTURE = 6;

  /**
   * Holds 42 bytes: the 4-byte marker plus the 38 bytes a stream info block takes (4-byte header
   * and 34-byte body). It is passed to getFormat.
   */
  public final byte[] frameHeaderBuffer = new byte[42];
  /**
   * Position marks the first byte of the current frame not yet sent; limit marks the end of the
   * data read so far.
   */
  public final ParsableBytes buffer = new ParsableBytes(new byte[BUFFER_LENGTH], 0);
  public final FrameHeaderReader.SampleNumberHolder frameFinder;
  public final boolean skipId3;

  public MediaMetadata id3Metadata;
  public ExtractorSink output;
  public TrackSink trackOutput;
  public FlacStreamInfo streamInfo;

  /**
   * Non-null only when binary-search seeking is used; while it is null, seek and readFrames skip
   * seek handling.
   */
  public FlacSeekMap seekMap;

  /**
   * Bytes skipped from a frame start before searching for the next header, so the frame's own
   * header is not matched again; never below 6.
   */
  public int maxFrameSize;
  /**
   * Sample number of the frame being accumulated; -1 means it must first be read from a frame
   * header.
   */
  public long pendingSampleIndex;
  /**
   * The first frame's two leading bytes, passed to every header check and to the seek finder.
   */
  public int lastSyncCode;
  /**
   * Bytes of the current frame already written to the track; this becomes the frame's sample size.
   */
  public int bytesSinceSeek;
  public int state;



  public FlacExtractor(int flags) {
    // bit 0 turns off ID3 parsing
    this.skipId3 = (flags & 1) != 0;
    frameFinder = new FrameHeaderReader.SampleNumberHolder();
    state = STATE_READ_ID3_METADATA;
  }


  @Override
  public boolean sniff(PeekableInput input) throws IOException {
    // The ID3 peek leaves the peek position after any tag, which readId3Metadata also relies on,
    // so the four bytes checked are the ones that follow it.
    MetadataReader.peekId3Metadata(input, false);

    byte[] data = new byte[4];
    input.peekFully(data, 0, 4);
    // Compared as an unsigned 32-bit value, so only an exact four-byte match accepts the stream.
    return toUnsignedInt(data) == STREAM_MARKER;
  }

  @Override
  public void init(ExtractorSink output) {
    this.output = output;
    trackOutput = output.track(0, 1);
    // Only one track is ever created, so the track list is closed at once.
    output.endTracks();
  }

  @Override
  public int read(PeekableInput input, SeekPosition seekPosition) throws IOException {
    switch (state) {
      case STATE_READ_ID3_METADATA:
        readId3Metadata(input);
        return RESULT_CONTINUE;
      case STATE_READ_FLAC_STREAM_MARKER:
        readFlacStreamMarker(input);
        return RESULT_CONTINUE;
      case STATE_GET_STREAM_INFO:
        readStreamInfo(input);
        return RESULT_CONTINUE;
      case STATE_GET_OTHER_METADATA:
        readMetadataBlocks(input);
        return RESULT_CONTINUE;
      case STATE_READ_FIRST_FRAME_SYNC_CODE:
        readFirstFrameSyncCode(input);
        return RESULT_CONTINUE;
      case STATE_READ_FRAMES:
        return readFrames(input, seekPosition);
      default:
        throw new IllegalStateException();
    }
  }

  @Override
  public void seek(long position, long timeUs) {
    // Seeking to byte 0 restarts the whole parse from the ID3 step. Any other position keeps the
    // parsed headers and, when a binary seeker exists, gives it timeUs as the target.
    if (position == 0) {
      state = STATE_READ_ID3_METADATA;
    } else {
      if (seekMap != null) {
        seekMap.setSeekTarget(timeUs);
      }
    }
    // At time 0 the first sample number is known to be 0; otherwise -1 makes readFrames read it
    // from the header at the new position.
    pendingSampleIndex = (timeUs != 0 ? -1 : 0);
    bytesSinceSeek = 0;
    buffer.reset(0);
  }

  @Override
  public void release() {
  }



  private void readId3Metadata(PeekableInput input) throws IOException {
    boolean hasId3Metadata = !skipId3;

    input.resetPeekPosition();

    long startPos = input.getPeekPosition();
    MediaMetadata id3Metadata = MetadataReader.peekId3Metadata(input, hasId3Metadata);
    // The tag length is the distance peeked. For example, a 1,034-byte tag moves the peek position
    // by 1,034, and that many bytes are then skipped.
    int id3Bytes = (int) (input.getPeekPosition() - startPos);
    input.skipFully(id3Bytes);
    this.id3Metadata = id3Metadata;

    state = STATE_GET_STREAM_INFO;
  }

  private void readFlacStreamMarker(PeekableInput input) throws IOException {
    byte[] data = new byte[4];
    input.readFully(data, 0, 4);
    // A mismatch throws, so the later steps never run on input without the marker.
    if (toUnsignedInt(data) != STREAM_MARKER) {
      throw ParserException.a("Failed to read FLAC stream marker.", null);
    }

    state = STATE_GET_OTHER_METADATA;
  }

  // peeks the stream marker and the stream info block
  private void readStreamInfo(PeekableInput input) throws IOException {
    byte[] streamInfoBytes = frameHeaderBuffer;
    input.peekFully(streamInfoBytes, 0, streamInfoBytes.length);
    // Reset so the marker step reads these same bytes from their start.
    input.resetPeekPosition();
    state = STATE_READ_FLAC_STREAM_MARKER;
  }

  private void readMetadataBlocks(PeekableInput input) throws IOException {
    boolean isLastBlock = false;
    FlacStreamInfo streamInfo = this.streamInfo;
    while (!isLastBlock) {
      // Only the block header is peeked here. The read for each block below consumes the header
      // and body together, which is why length includes the 4 header bytes.
      input.resetPeekPosition();
      BitReader header = new BitReader(new byte[4], 1, null);
      input.peekFully(header.data, 0, 4);
      // Header layout is 1 last-block bit, 7 type bits and 24 length bits. For example, bytes 84
      // 00 00 22 give last true, type 4 and length 34 + 4 = 38.
      isLastBlock = header.readBit();
      int metadataType = header.readBits(7);
      // the block length plus its 4-byte header
      int length = header.readBits(24) + 4;
      if (metadataType == BLOCK_TYPE_STREAM_INFO) {
        // Always read as 38 bytes and parsed from offset 4, whatever the length field says.
        byte[] streamInfoBytes = new byte[38];
        input.readFully(streamInfoBytes, 0, 38);
        streamInfo = new FlacStreamInfo(streamInfoBytes, 4);
      } else {
        // A block of any other type before stream info is rejected, because the rebuilds below
        // copy fields from an existing FlacStreamInfo.
        if (streamInfo == null) {
          throw new IllegalArgumentException();
        }
        if (metadataType == BLOCK_TYPE_SEEK_TABLE) {
          ParsableBytes scratch = new ParsableBytes(length);
          input.readFully(scratch.data, 0, length);
          // Here the scratch buffer still begins with the block header, unlike the comment and
          // picture cases, which skip it.
          streamInfo = streamInfo.copyWithSeekTable(MetadataReader.readSeekTable(scratch));
        } else if (metadataType == BLOCK_TYPE_VORBIS_COMMENT) {
          ParsableBytes scratch = new ParsableBytes(length);
          input.readFully(scratch.data, 0, length);
          scratch.skipBytes(4);
          // Vorbis comments are merged into the existing metadata, and the stream info is rebuilt
          // with every other field unchanged.
          MediaMetadata mergedMetadata = streamInfo.mergeMetadata(FlacStreamInfo.buildMetadata(
              Arrays.asList(VorbisReader.readCommentHeader(scratch, false, false).comments),
              Collections.emptyList()));
          streamInfo = new FlacStreamInfo(
              streamInfo.minBlockSize, streamInfo.maxBlockSize, streamInfo.minFrameSize, streamInfo.maxFrameSize,
              streamInfo.sampleRate, streamInfo.channels, streamInfo.bitsPerSample, streamInfo.totalSamples,
              streamInfo.seekTable, mergedMetadata);
        } else if (metadataType == BLOCK_TYPE_PICTURE) {
          ParsableBytes scratch = new ParsableBytes(length);
          input.readFully(scratch.data, 0, length);
          scratch.skipBytes(4);
          // The picture fields come in this order: type, MIME length and string, description
          // length and string, width, height, depth, colors, then data length and data.
          int pictureType = scratch.readInt();
          String mimeType = scratch.readString(readPictureFieldLength(scratch), Charsets.MIME_TYPE);
          String description = scratch.readString(readPictureFieldLength(scratch));
          int width = scratch.readInt();
          int height = scratch.readInt();
          int depth = scratch.readInt();
          int colors = scratch.readInt();
          // Checked against the bytes left, so the copy below cannot run past the end of the
          // block.
          int pictureDataLength = readPictureFieldLength(scratch);
          byte[] pictureData = new byte[pictureDataLength];
          System.arraycopy(scratch.data, scratch.position, pictureData, 0, pictureDataLength);
          scratch.position += pictureDataLength;
          List pictureFrames = Collections.singletonList(
              new PictureFrame(pictureType, mimeType, description, width, height, depth, colors, pictureData));
          MediaMetadata mergedMetadata = streamInfo.mergeMetadata(
              FlacStreamInfo.buildMetadata(Collections.emptyList(), pictureFrames));
          streamInfo = new FlacStreamInfo(
              streamInfo.minBlockSize, streamInfo.maxBlockSize, streamInfo.minFrameSize, streamInfo.maxFrameSize,
              streamInfo.sampleRate, streamInfo.channels, streamInfo.bitsPerSample, streamInfo.totalSamples,
              streamInfo.seekTable, mergedMetadata);
        } else {
          // Blocks of unhandled types are skipped whole, header included.
          input.skipFully(length);
        }
      }
      // Stored after every block, so if a later block throws, the blocks already consumed stay
      // recorded for the next call.
      this.streamInfo = streamInfo;
    }

    Objects.requireNonNull(this.streamInfo);
    // The minimum frame size, raised to 6, becomes the skip distance; an unknown minimum of 0
    // gives 6.
    this.maxFrameSize = Math.max(this.streamInfo.minFrameSize, 6);

    // Published once, after the last block, so merged tags and pictures are part of the format.
    trackOutput.format(this.streamInfo.getFormat(frameHeaderBuffer, id3Metadata));

    state = STATE_READ_FIRST_FRAME_SYNC_CODE;
  }

  private void readFirstFrameSyncCode(PeekableInput input) throws IOException {
    input.resetPeekPosition();
    byte[] firstFrameSyncCode = new byte[2];
    input.peekFully(firstFrameSyncCode, 0, 2);
    int firstFrameSyncCodeInt =
        ((firstFrameSyncCode[0] & 0xFF) << 8) | (firstFrameSyncCode[1] & 0xFF);
    // The top 14 bits must match. Bytes FF F8 form 65528, and 65528 >> 2 = 16382; FF F9 also
    // passes.
    if (firstFrameSyncCodeInt >> 2 != FRAME_SYNC_CODE) {
      input.resetPeekPosition();
      throw ParserException.a(
          "First frame does not start with sync code.", null);
    }

    input.resetPeekPosition();
    // All 16 bits, including the low two, are kept; the seek finder compares whole 16-bit words
    // against this value.
    lastSyncCode = firstFrameSyncCodeInt;

    long position = input.getPosition();
    long length = input.getLength();
    Objects.requireNonNull(this.streamInfo);
    FlacStreamInfo streamInfo = this.streamInfo;
    SeekMap map;
    // A seek table is used first. Otherwise binary search needs both a known input length and a
    // positive sample count. Failing both, the stream is unseekable but still reports its
    // duration.
    if (streamInfo.seekTable != null) {
      map = new SeekTableSeekMap(streamInfo, position);
    } else if (length != -1L && streamInfo.totalSamples > 0L) {
      // Kept in the field, so that seek and readFrames can drive the search.
      seekMap = new FlacSeekMap(streamInfo, lastSyncCode, position, length);
      map = seekMap.seekMap;
    } else {
      map = new SeekMap.Unseekable(streamInfo.getDurationUs(), 0L);
    }
    output.seekMap(map);
    state = STATE_READ_FRAMES;
  }

  private int readFrames(PeekableInput input, SeekPosition seekPosition)
      throws IOException {
    Objects.requireNonNull(trackOutput);
    Objects.requireNonNull(streamInfo);



    // While a binary-search seek is pending, each call hands the input to the seeker and no frames
    // are read.
    if (seekMap != null && seekMap.isSeeking()) {
      return seekMap.handlePendingSeek(input, seekPosition);
    }
    if (pendingSampleIndex == -1L) {
      // read the sample number from the header of the first frame
      FlacStreamInfo streamInfo = this.streamInfo;
      input.resetPeekPosition();
      // Byte 1 holds the blocking-strategy bit, and bytes 2 and 3 are skipped, so the coded number
      // starts at byte 4.
      input.advancePeekPosition(1);
      byte[] blockingStrategy = new byte[1];
      input.peekFully(blockingStrategy, 0, 1);
      boolean variableBlockSize = (blockingStrategy[0] & 1) == 1;
      input.advancePeekPosition(2);
      // The coded number takes up to 6 bytes for a frame number and 7 for a sample number. Near
      // the end fewer bytes may be available, so the limit is what was actually peeked.
      int maxCodedLength = variableBlockSize ? 7 : 6;
      ParsableBytes scratch = new ParsableBytes(maxCodedLength);
      scratch.setLimit(InputUtil.peekToLength(input, scratch.data, 0, maxCodedLength));
      input.resetPeekPosition();
      long sampleNumber;
      try {
        long codedNumber = scratch.readUtf8EncodedLong();
        // Fixed-size blocks code a frame number; for example, frame 10 with 4,096-sample blocks
        // starts at sample 40,960.
        sampleNumber = variableBlockSize ? codedNumber : codedNumber * streamInfo.maxBlockSize;
      } catch (NumberFormatException e) {
        throw ParserException.a(null, null);
      }
      pendingSampleIndex = sampleNumber;
      // Nothing is consumed in this step, so the next call starts buffering from the same frame
      // start.
      return RESULT_CONTINUE;
    }

    boolean endOfStream;
    int limit = buffer.limit;
    // The buffer is topped up only when it has room. At end of input with no bytes left, the
    // pending frame is emitted and reading ends.
    if (limit < BUFFER_LENGTH) {
      int read = input.read(buffer.data, limit, BUFFER_LENGTH - limit);
      endOfStream = read == -1;
      if (!endOfStream) {
        buffer.setLimit(limit + read);
      } else if (buffer.bytesLeft() == 0) {
        outputFrame();
        return RESULT_END_OF_INPUT;
      }
    } else {
      endOfStream = false;
    }

    int originalPosition = buffer.position;
    // Ensures at least maxFrameSize bytes past the frame start are skipped; for example, with 6
    // and 2 bytes already sent, only 4 more are skipped.
    if (bytesSinceSeek < maxFrameSize) {
      buffer.skipBytes(Math.min(maxFrameSize - bytesSinceSeek, buffer.bytesLeft()));
    }
    long returnedSampleIndex = findFrame(buffer, endOfStream);
    // Everything from the old position up to the found header, or to where the search stopped,
    // belongs to the current frame and is sent now.
    int frameBytes = buffer.position - originalPosition;
    buffer.setPosition(originalPosition);
    trackOutput.sampleData(buffer, frameBytes);
    bytesSinceSeek += frameBytes;

    // A new header closes the current frame. Its metadata goes out with the accumulated size, and
    // the new header's sample number becomes pending.
    if (returnedSampleIndex != -1L) {
      outputFrame();
      bytesSinceSeek = 0;
      pendingSampleIndex = returnedSampleIndex;
    }
    // move the unread tail to the start of the buffer
    if (buffer.bytesLeft() < 16) {
      // Outside end of input, fewer than 16 bytes are never checked as a header, so they are kept
      // for the next read.
      int bytesRemaining = buffer.bytesLeft();
      System.arraycopy(buffer.data, buffer.position, buffer.data, 0, bytesRemaining);
      buffer.setPosition(0);
      buffer.setLimit(bytesRemaining);
    }
    return RESULT_CONTINUE;
  }

  // Returns the sample number of the next frame header found, or -1; leaves the position at that frame.
  private long findFrame(ParsableBytes data, boolean foundEndOfInput) {
    Objects.requireNonNull(streamInfo);
    int frameOffset = data.position;
    // This loop only checks offsets with 16 bytes after them, so a header check never runs past
    // the data.
    while (frameOffset <= data.limit - 16) {
      data.setPosition(frameOffset);
      if (FrameHeaderReader.checkFrameHeader(data, streamInfo, lastSyncCode, frameFinder)) {
        data.setPosition(frameOffset);
        return frameFinder.sampleNumber;
      }
      frameOffset++;
    }

    if (foundEndOfInput) {
      // At end of input, offsets nearer the limit are also tried, up to maxFrameSize before it. A
      // check that runs off the end counts as no frame.
      while (frameOffset <= data.limit - maxFrameSize) {
        data.setPosition(frameOffset);
        boolean frameFound = false;
        try {
          frameFound = FrameHeaderReader.checkFrameHeader(data, streamInfo, lastSyncCode, frameFinder);
        } catch (IndexOutOfBoundsException e) {
          // a header cut off at the end of the data is not a frame
        }
        if (data.position > data.limit) {
          frameFound = false;
        }
        if (frameFound) {
          data.setPosition(frameOffset);
          return frameFinder.sampleNumber;
        }
        frameOffset++;
      }
      // With no header at end of input, all remaining bytes go to the current frame.
      data.setPosition(data.limit);
    } else {
      // Bytes from the first unchecked offset on stay in the buffer for the next call.
      data.setPosition(frameOffset);
    }
    return -1L;
  }

  private static int readPictureFieldLength(ParsableBytes data) throws ParserException {
    int fieldLength = data.readInt();
    // A negative or oversized length, such as 5,000 with 100 bytes left, throws instead of
    // overrunning.
    if (fieldLength < 0 || fieldLength > data.bytesLeft()) {
      throw ParserException.a("Invalid picture block field length.", null);
    }
    return fieldLength;
  }

  private static long toUnsignedInt(byte[] data) {
    // Big-endian and widened to long, so a first byte above 0x7F stays positive; FF FF FF FF gives
    // 4294967295.
    return (data[0] & 0xffL) << 24 | (data[1] & 0xffL) << 16 | (data[2] & 0xffL) << 8 | data[3] & 0xffL;
  }



  public final void outputFrame() {
    // Converts the sample number to microseconds; for example, sample 44,100 at 44,100 Hz gives
    // 1,000,000. Multiplying before dividing keeps sub-second precision.
    long timeUs =
        pendingSampleIndex
            * 1000000L
            / streamInfo.sampleRate;
    // The size reported is bytesSinceSeek, the bytes of this frame already sent through
    // sampleData.
    trackOutput.sampleMetadata(
        timeUs,
        1,
        bytesSinceSeek,
        0,
        null);
  }





}
