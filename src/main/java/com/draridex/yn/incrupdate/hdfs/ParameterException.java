package com.draridex.yn.incrupdate.hdfs;

/**
 * Checked exception with a message only; HdfsApi's write methods declare it.
 */
public class ParameterException extends Exception {
	private static final long serialVersionUID = -1323752061047262886L;
	public ParameterException(String msg){
		super(msg);
	}	
}
