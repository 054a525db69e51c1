/*
 * Packs touch samples into a ring of 30 binary records of 25 bytes each, and the newest record
 * overwrites the oldest slot. Enqueue writes nothing until SetEnabled(true), and any change of the
 * enabled state rewinds the write position.
 */
package com.callalin.kart.wepop;

import android.util.Log;

public class AndroidTouchQueue
{
	private int m_queueLen = 30;
	private int m_dataLen = 25;
	
	/**
	 * Holds 750 bytes; record i starts at byte i*25.
	 */
	private byte [] m_bytes = new byte [m_queueLen * m_dataLen];
	private int m_touchIndex = -1;

	private boolean m_enabled;
	
	public class MyTestTouchEvent
	{
		public int pointerIndex;
		public int action;
		public int pointerId;
		public float x;
		public float y;
		public long t;
	}

	public AndroidTouchQueue() {}
	
	public void Enqueue(int pindex, int pid, int action, float x, float y, long t)
	{
		if(!m_enabled) return;
		
		// The pre-increment from -1 puts the first record after Clear in slot 0, and the 31st call
		// wraps back to slot 0.
		int i = ++m_touchIndex % m_queueLen;
		int s = i * m_dataLen;

		// Record layout: 1 byte for the pointer index, then action, pointer id, x and y as 4-byte
		// big-endian ints, then the 8-byte time, so 1+16+8 = 25.
		m_bytes[s++] = (byte)pindex;
		m_bytes[s++] = (byte)(action >>> 24); m_bytes[s++] = (byte)(action >>> 16); m_bytes[s++] = (byte)(action >>> 8); m_bytes[s++] = (byte)action;
		m_bytes[s++] = (byte)(pid >>> 24); m_bytes[s++] = (byte)(pid >>> 16); m_bytes[s++] = (byte)(pid >>> 8); m_bytes[s++] = (byte)pid;
		// Coordinates are stored as hundredths, truncated toward zero: x = 12.345f is stored as
		// 1234.
		m_bytes[s++] = (byte)((int)(x * 100.0f) >>> 24); m_bytes[s++] = (byte)((int)(x * 100.0f) >>> 16); m_bytes[s++] = (byte)((int)(x * 100.0f) >>> 8); m_bytes[s++] = (byte)(int)(x * 100.0f);
		m_bytes[s++] = (byte)((int)(y * 100.0f) >>> 24); m_bytes[s++] = (byte)((int)(y * 100.0f) >>> 16); m_bytes[s++] = (byte)((int)(y * 100.0f) >>> 8); m_bytes[s++] = (byte)(int)(y * 100.0f);
		m_bytes[s++] = (byte)(t >>> 56); m_bytes[s++] = (byte)(t >>> 48); m_bytes[s++] = (byte)(t >>> 40); m_bytes[s++] = (byte)(t >>> 32); 
		m_bytes[s++] = (byte)(t >>> 24); m_bytes[s++] = (byte)(t >>> 16); m_bytes[s++] = (byte)(t >>> 8); m_bytes[s++] = (byte)t;
	}

	public void Clear()
	{
		m_touchIndex = -1;
	}

	// 큐 활성화 상태 변경 (변경 시 큐 초기화)
	public void SetEnabled(boolean b)
	{
		if(m_enabled != b)
		{
			m_enabled = b;
			Clear();
			Log.e("AndroidTouchQueue", "SetEnabled : " + m_enabled);
		}
	}
}
