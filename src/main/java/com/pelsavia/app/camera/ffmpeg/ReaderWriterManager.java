/*
 * Pairs one VideoWriter and one VideoReader over numbered files derived from a single path. It
 * forwards the reader's completion to a ReaderWriterListener, with this manager as the source.
 * Callers set the writer and reader numbers, call prepare (or prepareWriting/prepareReading) to
 * build fresh objects for those files, then start them with read, write or readAndWrite. The
 * uploader must be set before prepareReading, since each reader takes it at construction.
 */
package com.pelsavia.app.camera.ffmpeg;

import com.pelsavia.app.camera.VideoProfile;

public class ReaderWriterManager
{
	private String mFilePrefix;

	public interface ReaderWriterListener
	{
		/***
		 *
		 * @param workedManager
		 * @param startReadTime - time when start reading in ms
		 */
		public void onReadComplete(ReaderWriterManager workedManager, long startReadTime);
	}

	private int mReaderNumber;

	public void setReaderNumber(int readerNumber)
	{
		mReaderNumber = readerNumber;
	}

	public void setWriterNumber(int writerNumber)
	{
		mWriterNumber = writerNumber;
	}

	private int mWriterNumber;
	private VideoUploader mVideoUploader;
	private VideoProfile mVideoProfile;
	private VideoWriter mVideoWriter;
	private VideoReader mVideoReader;

	private VideoReader.VideoReaderListener mVideoReaderListener;

	/**
	 * Wraps the listener so the callback names the manager whose read finished instead of the file
	 * path.
	 */
	public ReaderWriterManager(int writerNumber, int readerNumber, String filePrefix, VideoProfile videoProfile, final ReaderWriterListener listener)
	{
		mReaderNumber = readerNumber;
		mWriterNumber = writerNumber;
		mFilePrefix = filePrefix;
		mVideoProfile = videoProfile;
		mVideoReaderListener = new VideoReader.VideoReaderListener() {
			@Override
			public void onReadComplete(String filePath, long startReadTime) {
				listener.onReadComplete(ReaderWriterManager.this, startReadTime);
			}
		};
	}
	public void prepare()
	{
		prepareWriting();
		prepareReading();
	}

	public void prepareWriting()
	{
		// A writer still running is stopped before it is replaced; this is how re-preparing a
		// manager ends its previous file.
		if (mVideoWriter != null && mVideoWriter.isRunning())
		{
			mVideoWriter.stop();
		}
		mVideoWriter = new VideoWriter(getWriterPath());
		mVideoWriter.init(mVideoProfile, false);
	}

	public void prepareReading()
	{
		mVideoReader = new VideoReader(getReaderPath(), mVideoUploader, mVideoReaderListener);
		mVideoReader.init(mVideoProfile);
	}

	/**
	 * VideoReader.start reads on its own thread, so the write begins without waiting for the read.
	 */
	public void readAndWrite(long timestamp, long startTime)
	{
		read(timestamp);
		write(startTime);
	}

	public void read(long timestamp)
	{
		mVideoReader.start(timestamp);
	}

	public void write(long startTime)
	{
		mVideoWriter.start(startTime);
	}

	public int getReaderNumber()
	{
		return mReaderNumber;
	}

	public int getWriterNumber()
	{
		return mWriterNumber;
	}

	public void setNumbers(int writerNumber, int readerNumber)
	{
		setWriterNumber(writerNumber);
		setReaderNumber(readerNumber);
	}

	public void setVideoUploader(VideoUploader videoUploader)
	{
		mVideoUploader = videoUploader;
	}

	public long getStartTime()
	{
		return mVideoWriter == null ? 0 : mVideoWriter.getStartTime();
	}

	/**
	 * Inserts the number before every ".flv": prefix "/v/rec.flv" with writer 2 gives
	 * "/v/rec2.flv"; a prefix without ".flv" comes back unchanged.
	 */
	private String  getWriterPath()
	{
		return mFilePrefix.replace(".flv", String.valueOf(mWriterNumber) + ".flv");
	}

	private String getReaderPath()
	{
		return mFilePrefix.replace(".flv", String.valueOf(mReaderNumber) + ".flv");
	}

	public void stopWriting()
	{
		if (mVideoWriter != null && mVideoWriter.isRunning())
		{
			mVideoWriter.stop();
		}
	}

	public boolean isRunning()
	{
		// Requires prepareWriting to have run, as mVideoWriter is null before that.
		return mVideoWriter.isRunning();
	}

	public VideoWriter getWriter()
	{
		return mVideoWriter;
	}
}
