package jp.drarelor.updater;

import java.security.Principal;

/**
 * プロキシ認証情報です。
 */
public interface ProxyCredential {

	/**
	 * ユーザ名を返します。
	 *
	 * @return ユーザ名
	 */
	public abstract Principal getUserPrincipal();

	/**
	 * パスワードを返します。
	 *
	 * @return パスワード
	 */
	public abstract String getPassword();

}
