/*
 * Keeps two pools of fixed-size ByteBuffer blocks, one sliced from a single direct buffer and one
 * from a memory-mapped file. A static initializer builds both, taking sizes and the file path from
 * a classpath key=value config if present, otherwise using the defaults of 10240 bytes in
 * 1024-byte blocks. getInstance gives out the memory pool, or the file pool once the memory pool
 * is empty. Callers take a block with getBuffer and hand it back with putBuffer. An empty pool
 * makes getBuffer allocate a fresh heap buffer, which putBuffer does not queue.
 */
package tit.service.publish;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import tit.base.ServiceManagerFactory;
import tit.service.core.logger.Logger;

public class BufferPoolUtility
{

	private int totalMemorySize = 1024 * 10;// unit: byte

	private String fileUrl = "./BufferPool.tmp";

	private int blockSize = 1024;

	/*
	 * add ByteBuffer to the queue: List.add(ByteBuffer);
	 * obtain ByteBuffer from the queue: ByteBuffer = List.remove(0)
	 * /ByteBuffer.clear()
	 */
	private final ArrayList blockQueue = new ArrayList();

	/**
	 * Memory-backed pool; it is replaced by an unloaded instance if initialization throws.
	 */
	private static BufferPoolUtility mInstance = null;

	/**
	 * File-backed pool, used only when the memory pool has no free blocks.
	 */
	private static BufferPoolUtility mInstance_file = null;

	private final static String C_TOTAL_MEMORY_SIZE = "totalMemorySize";

	private final static String C_TOTAL_FILE_SIZE = "totalFileMemorySize";

	private final static String C_FILE_URL = "fileMemoryUrl";

	private final static String C_MEMORY_BLOCK_SIZE = "memoryBlockSize";

	private final static String C_FILE_BLOCK_SIZE = "fileBlockSize";

	private static Logger logger = ServiceManagerFactory.getLogger();

	static
	{
		try
		{
			InputStream in = BufferPoolUtility.class.getClassLoader()
					.getResourceAsStream(
							"tit/service/publish/BufferPool.cfg");
			mInstance = new BufferPoolUtility();
			mInstance_file = new BufferPoolUtility();
			if (in == null)
			{
				mInstance.loadMemoryBuffer();
				mInstance_file.loadFileBuffer();
			} else
			{

				BufferedReader br = null;
				InputStreamReader reader = null;
				reader = new InputStreamReader(in);
				br = new BufferedReader(reader);
				String line = null;
				String key = null;
				String val = null;
				String[] keystr = null;
				while ((line = br.readLine()) != null)
				{
					// Blank lines and lines with unknown keys are ignored; a known key with no "="
					// makes keystr[1] throw, which lands in the catch below.
					if (line.startsWith("#")) continue;
					keystr = line.split("=");
					if (keystr[0].equals(C_TOTAL_MEMORY_SIZE))
						mInstance.totalMemorySize = Integer
								.parseInt(keystr[1]);
					else if (keystr[0].equals(C_TOTAL_FILE_SIZE))
						mInstance_file.totalMemorySize = Integer
								.parseInt(keystr[1]);
					else if (keystr[0].equals(C_FILE_BLOCK_SIZE))
						mInstance_file.blockSize = Integer.parseInt(keystr[1]);
					else if (keystr[0].equals(C_MEMORY_BLOCK_SIZE))
						mInstance.blockSize = Integer.parseInt(keystr[1]);
					else if (keystr[0].equals(C_FILE_URL))
						mInstance_file.fileUrl = keystr[1];
				}
				br.close();
				reader.close();
				in.close();
				mInstance.loadMemoryBuffer();
				mInstance_file.loadFileBuffer();
				logger.debug(" totalMemorySize : " + mInstance.totalMemorySize
						+ "\n totalFileMemorySize : "
						+ mInstance_file.totalMemorySize + "\n fileMemoryUrl : "
						+ mInstance_file.fileUrl + "\n memoryBlockSize : "
						+ mInstance.blockSize + "\n fileBlockSize : "
						+ mInstance_file.blockSize);
			}
		}catch (Exception e)
		{
			logger.debug("BufferPoolUtility : ",e);
			e.printStackTrace();
			// Any failure, such as a non-numeric size or a zero block size, leaves both pools with
			// empty queues, so every getBuffer call then allocates on the heap.
			mInstance = new BufferPoolUtility();
			mInstance_file = new BufferPoolUtility();
		}
	}

	private BufferPoolUtility()
	{
	}

	/**
	 * Returns the file-backed pool when the memory pool has no free blocks.
	 */
	public static BufferPoolUtility getInstance()
	{
		if (mInstance.size() == 0)
		{
			return mInstance_file;
		}
		return mInstance;
	}

	public synchronized ByteBuffer getBuffer()
	{
		ByteBuffer buf = null;
		// The fallback buffer holds totalMemorySize bytes (10240 by default), not one block, and
		// it is not direct, so putBuffer will drop it.
		if (blockQueue.size() == 0)
		{
			logger.debug("Direct ByteBuffer is not avaliable. "); 
			return ByteBuffer.allocate(totalMemorySize);
		}
		// Blocks are taken from the front and returned at the back, so the queue runs first in,
		// first out.
		buf = (ByteBuffer) blockQueue.remove(0);
		buf.clear(); // It sets the position to zero and the limit to the
        // capacity.
		buf.position(0);
		return buf;
	}
	
	public int getVancantSize()
	{
		return size();
	}

	/**
	 * Only direct buffers are returned to the pool.
	 */
	public boolean putBuffer(ByteBuffer buffer)
	{
		// Heap buffers are discarded without notice; the result is true either way.
		if (buffer.isDirect())
		{
			buffer.clear();
			synchronized(this)
			{
				blockQueue.add(buffer);
			}
		}
		return true;
	}

	public int size()
	{
		return blockQueue.size();
	}

	/**
	 * Splits the buffer into slices of blockSize bytes and queues them.
	 */
	private void loadByteBuffer(ByteBuffer buffer, int blockSize)
	{
		// With capacity 10240 and blockSize 1024, loopNum is 10, and slice i covers bytes i*1024
		// to (i+1)*1024 of the shared memory; each slice spans from the current position to the
		// limit.
		int totalSize = buffer.capacity();
		int unitSize = blockSize;
		int loopNum = totalSize / unitSize;
		int lastPosition = 0;
		for (int i = 0; i < loopNum; i++)
		{
			int position = lastPosition + unitSize;
			buffer.limit(position);
			ByteBuffer subBuffer = buffer.slice();
			blockQueue.add(subBuffer);
			lastPosition = position;
			buffer.position(lastPosition);
		}

	}

	private void loadMemoryBuffer()
	{
		if (totalMemorySize <= 0) return;
		// The size is rounded down to whole blocks, e.g. 10000/1024*1024 = 9216 gives 9 blocks; a
		// total below blockSize allocates zero bytes and queues nothing.
		loadByteBuffer(ByteBuffer.allocateDirect(totalMemorySize/blockSize*blockSize), blockSize);
	}
	
	private void loadFileBuffer()
	{
		if (totalMemorySize <= 0) return;
		if (fileUrl == null) return;
		
		RandomAccessFile raf = null;
		FileChannel fc = null;
		MappedByteBuffer mbb = null;

		try
		{
			int totalMemorySize_ = totalMemorySize/blockSize*blockSize;

			raf = new RandomAccessFile(fileUrl, "rw");
			// The file is resized to the rounded length so the mapping below covers exactly that
			// many bytes.
			raf.setLength(totalMemorySize_);

			fc = raf.getChannel();
			mbb = fc.map(FileChannel.MapMode.READ_WRITE, 0, totalMemorySize_);

			loadByteBuffer(mbb, blockSize);

		} catch (IOException e)
		{
			// On an I/O failure the file pool keeps an empty queue.
			e.printStackTrace();
		}finally
		{   
			if (raf != null) {
	            try {   
	            	// Closing the file does not end the mapping, so the slices already queued stay
	            	// usable.
	            	raf.close();   
	            } catch (IOException e) {   
	            }
			}
		}
	}
}
