/*
 * Serves as the publisher's wire protocol. analyze reads a subscriber's first message, parses a
 * header that starts with "head" into a DefaultServantServiceBean and registers it with the
 * Publisher. sendMessage frames data as "SEND000000", then the payload, then a 0x03 byte, or as
 * "KEEP000000" plus 0x03 for the "^KEEP" string. Every write goes through pooled buffers in chunks
 * of buffer capacity. startService must resolve the Sequence service before analyze runs, because
 * createServant draws each servant id from it.
 */
package tit.service.publish;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

import tit.base.ServiceBase;
import tit.base.ServiceManagerFactory;
import tit.base.ServiceName;
import tit.service.sequence.Sequence;

public class DefaultProtocolService extends ServiceBase implements DefaultProtocolServiceMBean, Protocol
{
	private static final String MSG_ID_00001="DPS__00001";

	private ServiceName sequenceServiceName = null;

	private Sequence sequenceService = null;

	/**
	 * Keep-alive interval in milliseconds given to each servant; the default is 6000.
	 */
	private int checkInterval = 6000;

	/* ---- JavaBeans Property(Read_Write) ---- */
	public ServiceName getSequenceServiceName()
	{
		return sequenceServiceName;
	}

	public void setSequenceServiceName(ServiceName sequenceServiceName)
	{
		this.sequenceServiceName = sequenceServiceName;
	}

	/**
	 * 구독자에게 KEEP 메시지를 보내는 간격(ms). 이 서비스가 만드는 Servant 에 설정된다.
	 */
	public void setCheckInterval(int checkInterval)
	{
		this.checkInterval = checkInterval;
	}

	public void analyze(SelectionKey key, SocketChannel channel, Publisher publisher) throws IOException,ProtocolMismatchException,MessageSendException, AnalyzeProcessException
	{
		long time;
		ByteBuffer buffer   = null;
		// The pool is chosen per call, so it falls back to the file pool while the memory pool is
		// exhausted.
		BufferPoolUtility bufferPool = BufferPoolUtility.getInstance();
		buffer = null;
		
		if(key.isReadable())
		{
		    buffer =bufferPool.getBuffer();
			
			// Read datas from channel.
			int numberRead = channel.read(buffer);
			// A read of -1 means the subscriber closed its side; the buffer still goes back to the
			// pool before the channel is closed.
			if (numberRead == -1)
			{
				// 구독자가 끊었다: 채널을 닫아 셀렉터에서 빠지게 한다.
				bufferPool.putBuffer(buffer);
				channel.close();
				return;
			}
			
			buffer.flip();
			
			StringBuffer sb = new StringBuffer();
			while(buffer.hasRemaining())
			{	
				sb.append((char)buffer.get());
			}

			// create servant, and register the map.
			Servant wrapper = createServant(sb.toString(), channel.socket().getInetAddress());
			
			if(bufferPool != null && buffer != null)
            	 bufferPool.putBuffer(buffer);
			
			if (wrapper == null)
			{
				getLogger().debug("Can't create servant");
				channel.close();
				return;
			}
			
			wrapper.setPublishSocketChannel(channel);

			// If the publisher refuses the servant, the servant closes the channel itself.
			if(!publisher.entryServant(wrapper))
			{
				wrapper.close(true);
			}
		}
	}

	/**
	 * @throws MessageSendException 
	 */
	public void sendMessage(SocketChannel channel, Object msg) throws MessageSendException 
	{
		long time;
		time = System.currentTimeMillis();
		try
		{
			byte[] bs = null;
			String dt = "text";
			Object msgobj = msg;
			
			if(msg instanceof PublishObject)
			{
				msgobj = ((PublishObject)msg).toByteArray();
				dt = ((PublishObject)msg).getDataType();
			}
			String header = "SEND000000";

			if(msgobj instanceof byte[])
			{
				bs = (byte[])msgobj;
			}
			else if(msgobj instanceof String)
			{
				// The "^KEEP" string sends the keep-alive frame in place of a SEND frame and ends
				// here.
				if(msgobj.equals("^KEEP"))
				{
					sendBytes(channel, "KEEP000000".getBytes());
					sendBytes(channel, new byte[]{0x03});
					return;
				}
				else
				{
					bs = ((String)msgobj).getBytes();
				}
			}
			else if(msgobj != null)
			{
				bs = msgobj.toString().getBytes();
			}

			// A null or empty payload is logged and no frame is sent.
			if(bs == null || bs.length == 0)
			{
				getLogger().write("DPP__00001", msgobj == null ? "null" : msgobj.getClass().getName());
				return;
			}
                  
			// Each of the three parts is sent in a separate sendBytes call, each borrowing its own
			// pooled buffer.
			sendBytes(channel, header.getBytes());
			sendBytes(channel, bs);
			sendBytes(channel, new byte[]{0x03});
		}catch (IOException ioe)
		{
			ioe.printStackTrace();
			throw new MessageSendException(ioe);
		}
		time = System.currentTimeMillis();
	}

	private void sendBytes(SocketChannel channel, byte[] bytes) throws IOException
	{
		BufferPoolUtility bufferPool = BufferPoolUtility.getInstance();
		ByteBuffer buffer = null;
		try
		{
			buffer = bufferPool.getBuffer();
			int bufferSize = buffer.capacity();
			// With capacity 1024 and 2500 bytes, round is 2 + 1 = 3, giving chunks 0–1024,
			// 1024–2048 and 2048–2500; an empty array gives 0 rounds and writes nothing.
			int round = bytes.length / bufferSize;
			if (bytes.length % bufferSize > 0) round = round + 1;

			int begin = 0;
			int finish = 0;
			for (int j = 0; j < round; j++)
			{
				begin = j * bufferSize;
				finish = (j * bufferSize + bufferSize > bytes.length) ? bytes.length
						: (j * bufferSize + bufferSize);
				for (int i = begin; i < finish; i++)
				{
					buffer.put(bytes[i]);
				}
				buffer.flip();
				// A non-blocking channel may accept part of the chunk, so writing repeats until
				// the buffer is drained.
				while (buffer.hasRemaining())
				{
					channel.write(buffer);
				}
				buffer.clear();
			}
		}catch(IOException ioe)
		{
		    throw ioe;
		}finally
        {
            // The buffer is returned even when a write throws.
            if(bufferPool != null && buffer != null)
            	bufferPool.putBuffer(buffer);
        }
	}

	public void createService() throws Exception
	{
	}

	public void startService() throws Exception
	{
		// The Sequence service is looked up only here, so ids cannot be issued before the service
		// starts.
		if (sequenceServiceName != null)
		{
			sequenceService = (Sequence) ServiceManagerFactory.getServiceObject(sequenceServiceName);
		}
		if (sequenceService == null)
		{
			throw new IllegalArgumentException("SequenceServiceName or Sequence must be specified." );
		}
	}

	/**
	 * Builds and configures the servant before checking the header; a header that is empty or does
	 * not start with "head" is logged and yields null.
	 */
	protected Servant createServant(String header, InetAddress address)
	{
		DefaultServantServiceBean wrapper = new DefaultServantServiceBean();
		wrapper.setProtocol(this);
		wrapper.setCheckInterval(checkInterval);

		if (header == null || header.length() == 0)
		{
			getLogger().write("DP___00002");
			return null;
		}

		if (!header.startsWith("head"))
		{
			getLogger().write("DP___00002");
			return null;
		}
		String id = sequenceService.increment();
		try
		{
			// The id is the next sequence value followed by the peer address in parentheses.
			wrapper.setID(id + "(" + address + ")");
		}catch (NullPointerException npe)
		{
			wrapper.setID(id + "()");
		}
		// Skips "head" and one separator char; each later line is tested for topics, then user-id,
		// then groups, and the first match takes everything from offset 7 or 8, e.g. "topics=a,b"
		// gives "a,b".
		String h = header.substring(5);
		String[] lines = h.split("\n");
		String line = null;
		int indx = -1;

		for (int i = 0; i < lines.length; i++)
		{
			line = lines[i];
			indx = line.indexOf("topics");
			if (indx != -1)
			{
				wrapper.setTopics(line.substring(7));
				continue;
			}
			indx = line.indexOf("user-id");
			if (indx != -1)
			{
				wrapper.setUserId(line.substring(8));
				continue;
			}
			indx = line.indexOf("groups");
			if (indx != -1)
			{
				wrapper.setGroups(line.substring(7));
				continue;
			}
		}

		getLogger().write("DPP__00002", wrapper.getID());
		return wrapper;
	}
}
