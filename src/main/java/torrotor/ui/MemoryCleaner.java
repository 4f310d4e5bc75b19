package torrotor.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Timer;

/**
 * Keeps shared all-zero buffers that act as a copy source, so System.arraycopy can clear arrays.
 * The buffers are dropped 30 s after they were last grown.
 */
public class MemoryCleaner
{

	private short[] m_buffer=null;
	private int[] m_bufferInt=null;
	/**
	 * DEFAULT_SIZE is 1,048,576 elements and MAX_SIZE is 10,485,760. Arrays of MAX_SIZE or more
	 * are cleared in chunks.
	 */
	private final static int DEFAULT_SIZE = 1024*1024;
	private final static int MAX_SIZE = 10*DEFAULT_SIZE;

	private Object m_lockObj = new Object();
	private Object m_lockObjInt = new Object();

	/**
	 * Runs once, not repeatedly; when it fires, both buffers are released.
	 */
	private Timer m_timer = new Timer(1000*30, new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			onTimer();
		}
	});

	private final static boolean DEBUG = false;
	private final static boolean USE_OLD = true;

	public static MemoryCleaner getInstance()
	{
		return InstanceHolder.instance;
	}

	/** 
	 * 
	 * @param ar  input array. Returned as is if it is large enough
	 * @param size required minimum size
	 * @return the input array or a new array of the given size
	 */
	public static short[] reallocArray(short[] ar, int size)
	{
		// A large enough array is returned unchanged, contents included. A new one starts zeroed.
		if(ar==null || ar.length<size)
			ar = new short[size];

		return ar;
	}

	/** 
	 * 
	 * @param ar  input array. Returned as is if it is large enough
	 * @param size required minimum size
	 * @return the input array or a new array of the given size
	 */
	public static int[] reallocArray(int[] ar, int size)
	{
		if(ar==null || ar.length<size)
			ar = new int[size];

		return ar;
	}


	/**
	 * Reallocates the output array and copies the input array in output array.
	 * The output array will be at least as large as the input array.
	 * The data after the copied input array is cleared
	 * 
	 * @param input array to copy from
	 * @param output  array to realloc
	 * @return the output array
	 */
	public static int[] copyArray(int[] input, int[] output)
	{
		output = reallocArray(output, input.length);
		System.arraycopy(input, 0, output, 0, input.length);
		// Example: input length 3 and output length 8 give rest 5, and indexes 3 to 7 are zeroed.
		int rest = output.length-input.length;
		if(rest>0)
		{
			int[] clean = getInstance().getCleanArrayInt(rest);
			System.arraycopy(clean, 0, output, input.length, rest);
		}

		return output;
	}

	/**
	 * Reallocates the output array and copies the input array in output array.
	 * The output array will be at least as large as the input array.
	 * The data after the copied input array is cleared
	 * 
	 * @param input array to copy from
	 * @param output  array to realloc
	 * @return the output array
	 */
	public static short[] copyArray(short[] input, short[] output)
	{
		output = reallocArray(output, input.length);
		System.arraycopy(input, 0, output, 0, input.length);
		int rest = output.length-input.length;
		if(rest>0)
		{
			short[] clean = getInstance().getCleanArray(rest);
			System.arraycopy(clean, 0, output, input.length, rest);
		}

		return output;
	}

	public static short[] clearArray(short[] ar, int size)
	{
		return getInstance().reallocClearArray(ar, size);
	}

	public static int[] clearArray(int[] ar, int size)
	{
		return getInstance().reallocClearArray(ar, size);
	}

	/**
	 * Clears an already allocated array
	 * @param ar
	 */
	public static void clearArray(short[] ar)
	{
		// Example: a length of 25,000,000 gives count 2 and rest 25,000,000 − 20,971,520 =
		// 4,028,480.
		if(ar.length<MAX_SIZE)
		{
			System.arraycopy(getInstance().getCleanArray(ar.length), 0, ar, 0, ar.length);
		}
		else
		{
			int count = ar.length/MAX_SIZE;
			int rest = ar.length - MAX_SIZE*count;

			for (int i=0;i<count;i++)
				System.arraycopy(getInstance().getCleanArray(MAX_SIZE), 0, ar, i*MAX_SIZE, MAX_SIZE);

			// The tail copy takes only rest elements from a MAX_SIZE buffer; rest may be 0.
			System.arraycopy(getInstance().getCleanArray(MAX_SIZE), 0, ar, count*MAX_SIZE, rest);
		}
	}

	/**
	 * Clears an existing array
	 * @param ar
	 */
	public static void clearArray(int[] ar)
	{
		if(ar.length<MAX_SIZE)
		{
			System.arraycopy(getInstance().getCleanArrayInt(ar.length), 0, ar, 0, ar.length);
		}
		else
		{
			int count = ar.length/MAX_SIZE;
			int rest = ar.length - MAX_SIZE*count;

			for (int i=0;i<count;i++)
				System.arraycopy(getInstance().getCleanArrayInt(MAX_SIZE), 0, ar, i*MAX_SIZE, MAX_SIZE);

			System.arraycopy(getInstance().getCleanArrayInt(MAX_SIZE), 0, ar, count*MAX_SIZE, rest);
		}
	}

	private static void onTimer()
	{
		System.out.println("MemoryCleaner::onTimer()");

		getInstance().clear();
	}

	private void resetTimer()
	{
		m_timer.setRepeats(false);
		m_timer.restart();
	}

	public MemoryCleaner()
	{
		m_timer.setRepeats(false);
		m_timer.start();
		m_buffer = new short[DEFAULT_SIZE];
		m_bufferInt = new int[DEFAULT_SIZE];
	}

	public short[] getCleanArray(int size)
	{
		synchronized(m_lockObj)
		{
			// The buffer must stay all zeros, so callers read from it and never write into it. It
			// may be longer than size, so callers copy only size elements. A request equal to the
			// current length also reallocates.
			if(m_buffer==null || size>=m_buffer.length)
			{
				m_buffer = new short[size];
				// The release delay restarts only when a buffer is grown.
				resetTimer();
			}

			return m_buffer;
		}
	}

	public int[] getCleanArrayInt(int size)
	{
		synchronized(m_lockObjInt)
		{
			if(m_bufferInt==null || size>=m_bufferInt.length)
			{
				m_bufferInt = new int[size];
				resetTimer();
			}

			return m_bufferInt;
		}
	}

	/**
	 * Reallocates the input short array to new desired size.
	 * The returned array is cleared.
	 * 
	 * @param ar
	 * @param size
	 * @return the cleared array
	 */
	public short[] reallocClearArray(short[] ar, int size)
	{
		ar = reallocArray(ar, size);
		// Zeroes the whole array, including any part beyond size.
		Arrays.fill(ar, (short)0);
		return ar;
	}


	/**
	 * Reallocates the input integer array to new desired size.
	 * The returned array is cleared.
	 * 
	 * @param ar
	 * @param size
	 * @return the cleared array
	 */
	public int[] reallocClearArray(int[] ar, int size)
	{
		ar = reallocArray(ar, size);
		Arrays.fill(ar, 0);
		return ar;
	}


	public void clear()
	{
		synchronized(m_lockObj)
		{
			// After this, the next request allocates a buffer of exactly the requested size.
			m_buffer = null;
		}
		synchronized(m_lockObjInt)
		{
			m_bufferInt = null;
		}
	}


	/**
	 * Holder idiom: the instance is built on the first getInstance call, and JVM class
	 * initialization makes that thread safe.
	 */
	private static class InstanceHolder
	{
		private final static MemoryCleaner instance = new MemoryCleaner();
	}


	/**
	 * Stress run with 20 threads: ten copy from the clean buffer, and ten realloc-clear arrays and
	 * call clear() at the same time.
	 */
	public static void main(String[] args)
	{
		Thread[] ar = new Thread[20];
		for (int i=0;i<ar.length/2;i++)
		{
			ar[i] = new Thread(new Runnable() {

				public void run() {
					MemoryCleaner cl = MemoryCleaner.getInstance();
					int r = (int)(Math.random()*1024);
					short[] arrNo = new short[r];
					for (int i=0;i<arrNo.length;i++)
						arrNo[i]=(short)i;

					try {
						Thread.sleep((int)(Math.random()*100));
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					short[] clean = cl.getCleanArray(r);

					try {
						Thread.sleep((int)(Math.random()*200));
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					System.arraycopy(clean, 0, arrNo, 0, arrNo.length);

					try {
						Thread.sleep((int)(Math.random()*100));
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			});
			ar[i].setName("mcThread "+i); 
		}

		for (int i=ar.length/2;i<(ar.length);i++)
		{
			ar[i] = new Thread(new Runnable() {

				public void run() {
					MemoryCleaner cl = MemoryCleaner.getInstance();
					int r = (int)(Math.random()*1024);
					short[] arr = new short[r];
					for (int i=0;i<arr.length;i++)
						arr[i]=(short)i;

					// The compound assignment narrows back to int, e.g. 500 × 0.5 × 1024 gives
					// 256,000.
					r *= Math.random()*1024;

					arr = cl.reallocClearArray(arr, r);
					// Fails the check if the array is null or shorter than requested. Failures are
					// only printed.
					if(arr==null || arr.length<r)
					{
						try {
							throw new Exception();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					cl.clear();
				}
			});
			ar[i].setName("mcThread "+i); 
		}

		System.out.println("Starting");
		for (int i=0;i<ar.length;i++)
			ar[i].start();

		System.out.println("Waiting");
		for (int i=0;i<ar.length;i++)
		{
			try {
				ar[i].join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		MemoryCleaner.getInstance().clear();
		MemoryCleaner.getInstance().reallocClearArray((short[])null, 100);
		MemoryCleaner.getInstance().clear();

		System.out.println("Done");
	}

}
