/* Stand-in for the object spawner's launcher client: asks whether a product (by its number) is licensed. Not the real library. */
package com.ralnoro.launcher.client;

public final class ProductInfoRequest {
	final int m_product;

	private ProductInfoRequest(int product) {
		m_product = product;
	}

	public static ProductInfoRequest create(int product) {
		return new ProductInfoRequest(product);
	}
}
