package com.zallavia.bluvault.sas.helper;

/** Blob containers the service writes to. */
public class ContainerNames {

	public enum TYPE {
		REPORTS("reports");

		private final String productType;

		TYPE(String productType) {
			this.productType = productType;
		}

		/** The container's name. */
		public String getProductType() {
			return productType;
		}
	}
}
