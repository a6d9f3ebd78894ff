/* Stand-in for the object spawner's launcher client: the licence state of a product. No licence server is here, so no product is ever licensed. Not the real library. */
package com.ralnoro.launcher.client;

public final class Product {
	Product() {
	}

	public boolean isLicensed() {
		return false;
	}
}
