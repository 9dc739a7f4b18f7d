/*
 * Binary-search seeking for FLAC streams that have no seek table. BinarySeeker is built with a
 * sample-to-time converter, the duration, the sample range 0 to totalSamples, and the byte range
 * from the first frame to the end of input. It also gets an average frame-size estimate and the
 * minimum frame size. It repeatedly asks FlacSeekTableFinder which side of a probed position the
 * target sample lies on; the finder answers by scanning forward for frame headers whose sync word
 * equals the stream's.
 */
package audio.flac;

import bytes.ParsableBytes;

import extractor.BinarySeeker;
import extractor.FlacStreamInfo;
import extractor.FrameHeaderReader;
import extractor.InputUtil;
import extractor.PeekableInput;
import extractor.TimestampSeekers;

import java.io.IOException;
import java.util.Objects;

import lambdas.SampleNumberConverter;

public final class FlacSeekMap extends BinarySeeker {

  /**
   * Scans from the current read position for the next two valid frames and reports how the target
   * sample compares to them.
   */
  public static final class FlacSeekTableFinder implements BinarySeeker.TimestampSeeker {

    public final FrameHeaderReader.SampleNumberHolder frameHeaderResult = new FrameHeaderReader.SampleNumberHolder();

    public final FlacStreamInfo streamInfo;
    public final int syncCode;
    public FlacSeekTableFinder(FlacStreamInfo streamInfo, int syncCode) {
      this.streamInfo = streamInfo;
      this.syncCode = syncCode;
    }

    @Override
    public void onSeekFinished() {
      TimestampSeekers.onSeekFinished(this);
    }

    @Override
    public BinarySeeker.SearchResult searchForTimestamp(PeekableInput input, long targetSample) throws IOException {
      // path0 is the read position. path1 is the start of the first valid frame found from there.
      // path2 is the start of the next frame, searched from at least max(6, minFrameSize) bytes
      // past path1.
      long path0Position = input.getPosition();
      long path0Sample = findSample(input);
      long path1Position = input.getPeekPosition();
      input.advancePeekPosition(Math.max(6, streamInfo.minFrameSize));
      long path1Sample = findSample(input);
      long path2Position = input.getPeekPosition();

      // With frames at samples 4,096 and 8,192: target 5,000 is found at the first frame, 9,000 is
      // underestimated from the second frame, and 3,000 is overestimated back at the read
      // position.
      if (path0Sample <= targetSample && path1Sample > targetSample) {
        return BinarySeeker.SearchResult.found(path1Position);
      } else if (path1Sample <= targetSample) {
        return BinarySeeker.SearchResult.underestimated(path1Sample, path2Position);
      } else {
        return BinarySeeker.SearchResult.overestimated(path0Sample, path0Position);
      }
    }

    public final long findSample(PeekableInput input) throws IOException {
      // Steps one byte at a time while more than 6 bytes remain; a match leaves the peek position
      // at that frame's start.
      while (input.getPeekPosition() < input.getLength() - 6) {
        long frameStart = input.getPeekPosition();
        byte[] syncBytes = new byte[2];
        boolean frameFound = false;
        input.peekFully(syncBytes, 0, 2);
        // Only an exact match of the full 16-bit sync word gets a header check; otherwise the
        // 2-byte peek is undone before stepping on.
        if (((syncBytes[0] & 0xff) << 8 | syncBytes[1] & 0xff) != syncCode) {
          input.resetPeekPosition();
          input.advancePeekPosition((int) (frameStart - input.getPosition()));
        } else {
          // copy the sync bytes and peek the rest of a possible frame header
          ParsableBytes scratch = new ParsableBytes(16);
          System.arraycopy(syncBytes, 0, scratch.data, 0, 2);
          // Up to 14 more bytes, fewer near the end, so the limit is what was really peeked.
          scratch.setLimit(InputUtil.peekToLength(input, scratch.data, 2, 14));
          input.resetPeekPosition();
          // Peek returns to the frame start, so a match leaves it there.
          input.advancePeekPosition((int) (frameStart - input.getPosition()));
          frameFound = FrameHeaderReader.checkFrameHeader(scratch, streamInfo, syncCode, frameHeaderResult);
        }
        if (frameFound) {
          break;
        }
        input.advancePeekPosition(1);
      }

      if (input.getPeekPosition() < input.getLength() - 6) {
        return frameHeaderResult.sampleNumber;
      } else {
        // With no frame before the end, the peek moves to the end and the total sample count is
        // returned, so the tail counts as the end of the stream.
        input.advancePeekPosition((int) (input.getLength() - input.getPeekPosition()));
        return streamInfo.totalSamples;
      }
    }
  }

  public FlacSeekMap(
      FlacStreamInfo streamInfo,
      int syncCode,
      long firstFramePosition,
      long inputLength) {
    super(
        new SampleNumberConverter(Objects.requireNonNull(streamInfo)),
        new FlacSeekTableFinder(streamInfo, syncCode),
        streamInfo.getDurationUs(),
        0,
        streamInfo.totalSamples,
        firstFramePosition,
        inputLength,
        estimateFrameBytes(streamInfo),
        Math.max(6, streamInfo.minFrameSize));
  }

  private static long estimateFrameBytes(FlacStreamInfo streamInfo) {
    // With a known maximum, the estimate is the mean of the minimum and maximum plus one; for
    // example, 1,000 and 3,000 give 2,001.
    if (streamInfo.maxFrameSize > 0) {
      return ((long) streamInfo.maxFrameSize + streamInfo.minFrameSize) / 2 + 1;
    }
    long maxBlockSize;
    // Otherwise the block size is used when minimum and maximum are equal and positive, and 4,096
    // samples are assumed in all other cases.
    if ((streamInfo.minBlockSize == streamInfo.maxBlockSize) && (streamInfo.minBlockSize > 0)) {
      maxBlockSize = streamInfo.minBlockSize;
    } else {
      maxBlockSize = 4096;
    }
    // The uncompressed size of one block plus 64; for example, 4,096 × 2 channels × 16 bits / 8 =
    // 16,384, giving 16,448.
    long frameSize = (maxBlockSize * streamInfo.channels * streamInfo.bitsPerSample) / 8;
    return frameSize + 64;
  }
}
