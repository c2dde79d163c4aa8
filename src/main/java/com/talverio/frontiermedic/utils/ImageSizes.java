/*
 * Static helpers. Picture decoding and JPEG bytes are forwarded to ToolPicture, and the network
 * check to ToolJPush. Regex checks cover phone, password, ID and bank card input, and the province
 * list is parsed once and cached.
 */
package com.talverio.frontiermedic.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.cities.Province;
import com.talverio.frontiermedic.tools.ToolJPush;
import com.talverio.frontiermedic.tools.ToolParserXML;
import com.talverio.frontiermedic.tools.ToolPicture;

import java.util.ArrayList;

/** Picture sizes and decoding, input checks and the province list of res/raw/citylist. */
public class ImageSizes {
	public static final int THUMB_SIZE = 200;
	public static final int AVATAR_SIZE = 200;
	/**
	 * Filled on the first getProvinces call and shared afterwards, so every caller gets the same
	 * list object.
	 */
	private static ArrayList<Province> provinces;

	/** Decodes the file at path no wider than maxWidth. */
	public static Bitmap decodeFile(String path, BitmapFactory.Options options, int maxWidth) {
		return ToolPicture.compressBitmap(path, maxWidth);
	}

	/** The JPEG bytes of the picture; null for no picture. */
	public static byte[] toBytes(Bitmap bitmap) {
		return bitmap == null ? null : ToolPicture.toBtyeArray(bitmap);
	}

	public static boolean isNetworkAvailable(Context context) {
		return ToolJPush.isConnected(context);
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNumber(String phone) {
		// matches needs the whole string to fit, so "12345678901" passes, while a leading space or
		// a "+" prefix fails.
		return phone != null && phone.matches("1\\d{10}");
	}

	public static boolean isValidPhone(String phone) {
		return isMobileNumber(phone);
	}

	/** At least 6 characters. */
	public static boolean isValidPassword(String password) {
		return password != null && password.length() >= 6;
	}

	/** Exactly 6 digits. */
	public static boolean isValidPayPassword(String password) {
		return password != null && password.matches("\\d{6}");
	}

	/** 15 digits, or 17 digits and a digit or X. */
	public static boolean isValidIdCard(String idCard) {
		// Either 15 digits or 18 characters: "12345678901234567X" and its lowercase-x form pass,
		// and a 16-digit string fails.
		return idCard != null && idCard.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/** 16 to 19 digits. */
	public static boolean isBankCardValid(String cardNum) {
		return cardNum != null && cardNum.matches("\\d{16,19}");
	}

	public static synchronized ArrayList<Province> getProvinces(Context context) {
		// synchronized so the citylist resource is parsed only once, even with two first callers.
		// On any failure an empty list is cached, so later calls don't retry.
		if (provinces == null) {
			try {
				provinces = ToolParserXML.parserCityListXml(context.getResources().openRawResource(R.raw.citylist));
			} catch (Exception e) {
				e.printStackTrace();
				provinces = new ArrayList<Province>();
			}
		}
		return provinces;
	}
}
