/*
 * Wraps a native pointer held as a long peer; two CPtr objects are equal when both classes are
 * exactly CPtr and their peers match.
 */
package com.LansaLix.core.luajava;

public class CPtr
{
	private long peer = 0;

	CPtr()
	{
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null)
		{
			return false;
		}
		if (o == this)
		{
			return true;
		}
		if (CPtr.class == o.getClass())
		{
			return (this.peer == ((CPtr) o).peer);
		}
		else
		{
			return false;
		}
	}

	protected long getPeer()
	{
		return this.peer;
	}
}
