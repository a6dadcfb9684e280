/*
 * Login-check response model whose root adds a token to the shared response header and paging
 * fields. getRoot exposes that root.
 */
package com.chinamobile.cmccwifi.datamodule;

public class CheckLoginModule extends BaseModule {
	public Root root;

	@Override
	public BaseRoot getRoot() {
		return root;
	}

	public class Root extends BaseRoot {
		public String token;

		@Override
		public String toString() {
			return "Root [responseHeader=" + responseHeader + ", token=" + token + "]";
		}

	}
}
