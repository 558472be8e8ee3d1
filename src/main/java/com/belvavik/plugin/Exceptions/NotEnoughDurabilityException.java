/*
 * Checked exception that only carries a message string, handed straight to Exception.
 */
package com.belvavik.plugin.Exceptions;

public class NotEnoughDurabilityException extends Exception{
	
	public NotEnoughDurabilityException (String errorMessage) {
		super(errorMessage);
	}
	
}
