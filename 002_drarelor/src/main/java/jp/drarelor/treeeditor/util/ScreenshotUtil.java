/*
 * Static helpers for checking what a Swing text component shows on screen. captureImage paints the
 * component into a BGR image the size of its bounds. removeCaret whitens, in place, whole columns
 * and rows that are mostly dark. The one-argument trimImage finds the box around the dark pixels
 * and copies it out through the coordinate overload. containsImage slides one image over another
 * and counts pixels whose darkness differs. Except in the column pass of removeCaret, which uses
 * the mean of the channels, a pixel counts as dark when its smallest RGB channel is below 128.
 */
package jp.drarelor.treeeditor.util;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.fest.swing.fixture.JTextComponentFixture;

/**
 * 画像に関するユーティリティ.
 *
 */
public final class ScreenshotUtil {
	
	/**
	 * 唯一のコンストラクタ.
	 */
	private ScreenshotUtil() {
	}
	
	/**
	 * テキストコンポーネントをキャプチャする.
	 * @param component コンポーネント
	 * @return キャプチャ画像
	 */
	public static BufferedImage captureImage(JTextComponentFixture component) {
		if(component == null) {
			throw new IllegalArgumentException();
		}
		
		// The image takes the component's width and height, so its pixels map one to one onto
		// component coordinates.
		Rectangle b = component.target.getBounds();
		BufferedImage image = new BufferedImage(b.width, b.height, BufferedImage.TYPE_3BYTE_BGR);
		Graphics g = image.getGraphics();
		// The component paints from its own origin into the image's graphics, and dispose then
		// releases that graphics context.
		component.target.paint(g);
		g.dispose();
		image.flush();
		
		return image;
	}
	
	/**
	 * キャレットを除去する.
	 * <p>黒色ピクセルが6割以上を占める列および行を白く塗りつぶす。</p>
	 * @param image 対象画像
	 */
	public static void removeCaret(BufferedImage image) {
		if(image == null) {
			throw new IllegalArgumentException();
		}
		
		// 列ごとに黒色ピクセルを数える.
		for(int x = 0; x < image.getWidth(); x++) {
			int blackCount = 0;
			for(int y = 0; y < image.getHeight(); y++) {
				int rgb = image.getRGB(x, y);
		        int r = (rgb & 0xff0000) >> 16;
	            int g = (rgb & 0xff00) >> 8;
	            int b = (rgb & 0xff) >> 0;
	            int avg = (r + g + b) / 3;
				
	            if(avg < 16) {
	            	blackCount += 1;
	            }
			}
			double rate = (double) blackCount / image.getHeight();
			
			// 白く塗りつぶし.
			if(!(rate < 0.6)) {
				for(int y = 0; y < image.getHeight(); y++) {
					image.setRGB(x, y, 0xffffffff);
				}
			}
		}
		
		// 行ごとに黒色ピクセルを数える.
		for(int y = 0; y < image.getHeight(); y++) {
			int blackCount = 0;
			for(int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
		        int r = (rgb & 0xff0000) >> 16;
	            int g = (rgb & 0xff00) >> 8;
	            int b = (rgb & 0xff) >> 0;
	            int avg = Math.min(Math.min(r, g), b);
				
	            if(avg < 128) {
	            	blackCount += 1;
	            }
			}
			double rate = (double) blackCount / image.getWidth();
			
			// 白く塗りつぶし.
			if(!(rate < 0.6)) {
				for(int x = 0; x < image.getWidth(); x++) {
					image.setRGB(x, y, 0xffffffff);
				}
			}
		}
	}

	
	/**
	 * 画像をトリミングする.
	 * @param image 対象画像
	 * @param x1 左上x座標
	 * @param y1 左上y座標
	 * @param x2 右下x座標
	 * @param y2 右下y座標
	 * @return 縮小画像
	 */
	public static BufferedImage trimImage(BufferedImage image, int x1, int y1, int x2, int y2) {
		if(image == null) {
			throw new IllegalArgumentException();
		}
		
		// Both corners are inclusive, so (2,3) to (5,4) gives a 4×2 image whose pixel (0,0) comes
		// from source pixel (2,3).
		BufferedImage trim = new BufferedImage(x2 - x1 + 1, y2 - y1 + 1, BufferedImage.TYPE_3BYTE_BGR);
		
		for(int y = y1; y <= y2; y++) {
			for(int x = x1; x <= x2; x++) {
				trim.setRGB(x - x1, y - y1, image.getRGB(x, y));
			}
		}
		
		return trim;
	}

	/**
	 * 画像の周辺空白を除去する.
	 * @param image 対象画像
	 * @return 縮小画像
	 */
	public static BufferedImage trimImage(BufferedImage image) {
		if(image == null) {
			throw new IllegalArgumentException();
		}
		
		Integer x1 = null;
		Integer y1 = null;
		Integer x2 = null;
		Integer y2 = null;
		
		// For each row, nx1 ends one pixel left of the first dark pixel, or 0 if that pixel is at
		// the edge. nx2 ends one pixel right of the last dark pixel. For example, in a 10-wide row
		// that is dark at 3..6, nx1 = 2 and nx2 = 7, so the box keeps a one-pixel margin.
		for(int y = 0; y < image.getHeight(); y++) {
			int nx1 = 0;
			for(int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
		        int r = (rgb & 0xff0000) >> 16;
	            int g = (rgb & 0xff00) >> 8;
	            int b = (rgb & 0xff) >> 0;
	            int avg = Math.min(Math.min(r, g), b);
	            
	            if(avg < 128) {
	            	break;
	            }
	            
	            nx1 = x;
			}
			
			int nx2 = image.getWidth() - 1;
			for(int x = image.getWidth() - 1; x >= 0; x--) {
				int rgb = image.getRGB(x, y);
		        int r = (rgb & 0xff0000) >> 16;
	            int g = (rgb & 0xff00) >> 8;
	            int b = (rgb & 0xff) >> 0;
	            int avg = Math.min(Math.min(r, g), b);
	            
	            if(avg < 128) {
	            	break;
	            }
	            
	            nx2 = x;
			}
			
			// A row with no dark pixel leaves nx1 = width-1 and nx2 = 0 and is skipped when the
			// width is over 1. Other rows widen the horizontal span to the union of all rows.
			if(nx2 >= nx1) {
				if(x1 == null) {
					x1 = nx1;
				} else {
					x1 = Math.min(nx1, x1);
				}
				if(x2 == null) {
					x2 = nx2;
				} else {
					x2 = Math.max(nx2, x2);
				}
			}
		}
		
		// The same scan is run down each column to get the vertical span y1..y2.
		for(int x = 0; x < image.getWidth(); x++) {
			int ny1 = 0;
			for(int y = 0; y < image.getHeight(); y++) {
				int rgb = image.getRGB(x, y);
		        int r = (rgb & 0xff0000) >> 16;
	            int g = (rgb & 0xff00) >> 8;
	            int b = (rgb & 0xff) >> 0;
	            int avg = Math.min(Math.min(r, g), b);
	            
	            if(avg < 128) {
	            	break;
	            }
	            
	            ny1 = y;
			}
			
			int ny2 = image.getHeight() - 1;
			for(int y = image.getHeight() - 1; y >= 0; y--) {
				int rgb = image.getRGB(x, y);
		        int r = (rgb & 0xff0000) >> 16;
	            int g = (rgb & 0xff00) >> 8;
	            int b = (rgb & 0xff) >> 0;
	            int avg = Math.min(Math.min(r, g), b);
	            
	            if(avg < 128) {
	            	break;
	            }
	            
	            ny2 = y;
			}
			
			if(ny2 >= ny1) {
				if(y1 == null) {
					y1 = ny1;
				} else {
					y1 = Math.min(ny1, y1);
				}
				if(y2 == null) {
					y2 = ny2;
				} else {
					y2 = Math.max(ny2, y2);
				}
			}
		}
		
		// If no dark pixel was found, a new 1×1 image is returned instead of a trimmed box.
		if(x1 == null || x2 == null || y1 == null || y2 == null) {
			return new BufferedImage(1, 1, BufferedImage.TYPE_3BYTE_BGR);
		}
		
		// The bounds found above are inclusive and inside the image, so the coordinate overload
		// copies them directly.
		return trimImage(image, x1, y1, x2, y2);
	}
	
	/**
	 * 画像が部分画像を含むか判定する.
	 * @param target 対象画像
	 * @param part 部分画像
	 * @return 判定結果
	 */
	public static boolean containsImage(BufferedImage target, BufferedImage part) {
		if(target == null || part == null) {
			throw new IllegalArgumentException();
		}
		
		// moveX and moveY count the offsets at which part fits inside target. For example, a
		// 10-wide target and a 4-wide part give offsets 0..6. If part is larger than target, a
		// count is zero or negative, the loops do not run and the result is false.
		int moveX = target.getWidth() - part.getWidth() + 1;
		int moveY = target.getHeight() - part.getHeight() + 1;
		int partArea = part.getWidth() * part.getHeight();
		
		for(int offx = 0; offx < moveX; offx++) {
			for(int offy = 0; offy < moveY; offy++) {
				int diff = 0;
				for(int x = 0; x + offx < target.getWidth() && x < part.getWidth(); x++) {
					for(int y = 0; y + offy < target.getHeight() && y < part.getHeight(); y++) {
						int tx = x + offx;
						int ty = y + offy;
						
						int rgb = target.getRGB(tx, ty);
				        int r = (rgb & 0xff0000) >> 16;
			            int g = (rgb & 0xff00) >> 8;
			            int b = (rgb & 0xff) >> 0;
			            int avgTarget = Math.min(Math.min(r, g), b);
			            
						rgb = part.getRGB(x, y);
				        r = (rgb & 0xff0000) >> 16;
			            g = (rgb & 0xff00) >> 8;
			            b = (rgb & 0xff) >> 0;
			            int avgPart = Math.min(Math.min(r, g), b);
			            
			            // A pixel is a mismatch when the darkest channels of the two images differ
			            // by more than 32.
			            if(Math.abs(avgTarget - avgPart) > 32) {
			            	diff++;
			            }
					}
				}
				
				double rate = (double) diff / partArea;
				// A match needs fewer than 10% mismatched pixels. For example, a 10×10 part with 9
				// mismatches gives 0.09 and matches. The first matching offset ends the search,
				// scanning down each column of offsets before moving right.
				if(rate < 0.10) {
					return true;
				}
			}
		}
		
		return false;
	}
}
