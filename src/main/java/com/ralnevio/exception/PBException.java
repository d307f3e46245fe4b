/*
 * Checked exception that carries only a message; it reports ad load and show failures.
 */
package com.ralnevio.exception;

public class PBException extends Exception
{
	public PBException(String message)
	{
		super(message);
	}
}
