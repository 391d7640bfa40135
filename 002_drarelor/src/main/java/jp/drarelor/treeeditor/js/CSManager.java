/*
 * Opens files in the runner's persistent storage through AES cipher streams, so data is encrypted
 * on write and decrypted on read. The key is the MD5 digest of the package directory name joined
 * with a random number that is generated once and kept in the runner's settings. Reading a file
 * back therefore needs the same package directory name and the same stored number that were in
 * place when it was written.
 */
package jp.drarelor.treeeditor.js;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * JSセキュリティに関する管理機能を提供するクラス.
 * 
 */
public class CSManager {

    private static final String ALGORITHM_AES = "AES";
    
	private JSRunner runner;
	
	/**
	 * オブジェクトを生成する.
	 */
	public CSManager(JSRunner runner) {
		
		if (runner == null) throw new IllegalArgumentException();
		
		this.runner = runner;
	}
	
	/**
	 * 指定したファイルへの{@link InputStream}を開く.
	 * このメソッドを介して開かれたファイルは暗号化され、他のソフトウェアからは内容を読めないようになる.
	 * 
	 * @param path ファイルパス
	 * @return オブジェクト
	 * @throws IOException 設定ファイルに接続できなかった場合
	 * @throws FileNotFoundException ファイルがなく、なおかつ新規作成もできなかった場合
	 */
	public InputStream openInputStream(String path) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
		
		if (path == null) throw new IllegalArgumentException();
		
		File file = runner.getPersistentFile(path);
		// A fresh cipher, with a freshly derived key, is built for every stream opened.
		Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
		
		// The file must already exist, since FileInputStream throws FileNotFoundException
		// otherwise.
		return new CipherInputStream(new FileInputStream(file), cipher);
	}
	
    /**
     * 指定したファイルへの{@link OutputStream}を開く.
     * このメソッドを介して開かれたファイルは暗号化され、他のソフトウェアからは内容を読めないようになる.
     * 
     * @param path ファイルパス
     * @return オブジェクト
     * @throws IOException 設定ファイルに接続できなかった場合
     * @throws FileNotFoundException ファイルがなく、なおかつ新規作成もできなかった場合
     */
	public OutputStream openOutputStream(String path) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
	    
	    if (path == null) throw new IllegalArgumentException();
	    
	    File file = runner.getPersistentFile(path);
	    Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
	    
	    // FileOutputStream truncates an existing file, and the final cipher block is written only
	    // when the returned stream is closed.
	    return new CipherOutputStream(new FileOutputStream(file), cipher);
	}
	
	private Cipher getCipher(int opmode) throws IOException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {
	    
	    SecretKeySpec skSpec = new SecretKeySpec(getKeyBytes(), ALGORITHM_AES);
	    // Only the algorithm name is given, so the provider's default mode and padding for AES
	    // apply to both directions.
	    Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
	    cipher.init(opmode, skSpec);
	    
	    return cipher;
	}
	
	private byte[] getKeyBytes() throws IOException, NoSuchAlgorithmException {
	    
        JSSettings settings = runner.getSettings();
        
        // Settings are required because the random part of the key is stored there.
        if (settings == null) throw new IllegalStateException();
        
        // The settings key is the fully qualified class name followed by ".value".
        String keyName = CSManager.class.getName() + ".value";
        settings.createStringEntry(keyName, "");
        String keyValue = settings.getString(keyName);
        
        // getFile serves only to locate the parent directory; the file itself is not opened.
        File testFile = runner.getFile("test.txt");  // 親ディレクトリ名をパッケージIDとして使う
        String packageId = testFile.getParentFile().getName();
        // Example: with a stored value "42" and a package directory "pkgA", the key is the digest
        // of "pkgA42".
        if (keyValue.length() > 0) {
            keyValue = packageId + keyValue; // プラグインパッケージ名とユーザ生成値のハッシュをキーとする
            
            return toBytes(keyValue);
        }
        
        // On first use a random long, for example "-7301", becomes the stored value, so later
        // calls rebuild the same key from it.
        keyValue = String.valueOf(new SecureRandom().nextLong());
        settings.setString(keyName, keyValue);
        keyValue = packageId + keyValue;
        
        return toBytes(keyValue);
	    
	}
	
	private byte[] toBytes(String value) throws NoSuchAlgorithmException {
	    
	    if (value == null) throw new IllegalArgumentException();
	    
        MessageDigest algorithm = MessageDigest.getInstance("MD5");  // とりまハッシュアルゴリズムはMD5
        algorithm.reset();
        algorithm.update(value.getBytes());
        // MD5 always yields 16 bytes, which the loop copies in full to form a 128-bit AES key.
        byte[] dt = algorithm.digest();
        byte[] key = new byte[16];
        
        for (int i = 0; i < key.length; i++) {
            key[i] = dt[i];
        }
        
        return key;
	}
}
