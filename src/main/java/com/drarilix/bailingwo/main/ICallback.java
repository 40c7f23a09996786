/*
 * Receives a tapped product and a type code saying whether the tap was an open or a like.
 */
package com.drarilix.bailingwo.main;

import com.drarilix.bailingwo.main.data.Product;

public interface ICallback {
	//点击进入详情
	public final static int TYPE_PROCESS_NORMAL = 0x00;
	
	public final static int TYPE_PROCESS_LIKE = 0x01;
	
	public void callback(Product product, int type);
}
