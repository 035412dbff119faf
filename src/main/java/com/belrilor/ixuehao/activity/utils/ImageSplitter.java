/*
 * Cuts a bitmap into a grid of pieces, each tagged with its row-major index.
 */
package com.belrilor.ixuehao.activity.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 把一张图切成 xPiece 列、yPiece 行的小块，按行从左到右编号
 */
public class ImageSplitter {

	public static List<ImagePiece> split(Bitmap bitmap, int xPiece, int yPiece) {
		List<ImagePiece> pieces = new ArrayList<ImagePiece>(xPiece * yPiece);
		// Integer division: a 100×100 image in a 3×3 grid gives 33-pixel pieces and drops the last
		// pixel column and row; a piece count of zero throws ArithmeticException.
		int pieceWidth = bitmap.getWidth() / xPiece;
		int pieceHeight = bitmap.getHeight() / yPiece;
		for (int i = 0; i < yPiece; i++) {
			for (int j = 0; j < xPiece; j++) {
				ImagePiece piece = new ImagePiece();
				// With xPiece 3, the piece in row 1, column 2 gets index 2 + 1*3 = 5.
				piece.index = j + i * xPiece;
				piece.bitmap = Bitmap.createBitmap(bitmap, j * pieceWidth, i * pieceHeight, pieceWidth, pieceHeight);
				pieces.add(piece);
			}
		}
		return pieces;
	}
}
