/*
 * Looks up drawable resources for profile images from a static table that is filled once when the
 * class loads and maps each of six Profile.ImageType values to one resource id per ImageUsage.
 * getIconRes returns the raw id, while getIcon turns the same id into a Drawable through
 * ContextCompat for the given Context.
 */
package pl.bralelix.android.micracontrol;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ProfilesHelper {
	/**
	 * The four screen roles a profile image can take; every table entry below fills all four, so
	 * any listed type can be looked up with any usage.
	 */
	public enum ImageUsage {
		LIST,
		CONTROL_KNOWN_STATE,
		CONTROL_UNKNOWN_STATE,
		TAB
	}

	/**
	 * A LinkedHashMap keeps iteration order equal to insertion order, HOME first and GARAGE last;
	 * nothing in this class writes to it after the static block.
	 */
	private static final LinkedHashMap<Profile.ImageType, HashMap<ImageUsage, Integer>> profileIcons = new LinkedHashMap<Profile.ImageType, HashMap<ImageUsage, Integer>>();
	static {
		{
			HashMap<ImageUsage, Integer> icons = new HashMap<ImageUsage, Integer>();
			icons.put(ImageUsage.LIST, R.drawable.list_home);
			icons.put(ImageUsage.CONTROL_KNOWN_STATE, R.drawable.home);
			icons.put(ImageUsage.CONTROL_UNKNOWN_STATE, R.drawable.home_unknown);
			icons.put(ImageUsage.TAB, R.drawable.button_home_32);
			profileIcons.put(Profile.ImageType.HOME, icons);
		}
		{
			HashMap<ImageUsage, Integer> icons = new HashMap<ImageUsage, Integer>();
			icons.put(ImageUsage.LIST, R.drawable.list_summer_house);
			icons.put(ImageUsage.CONTROL_KNOWN_STATE, R.drawable.summer_house);
			icons.put(ImageUsage.CONTROL_UNKNOWN_STATE, R.drawable.summer_house_unknown);
			icons.put(ImageUsage.TAB, R.drawable.button_summer_house_32);
			profileIcons.put(Profile.ImageType.SUMMER_HOUSE, icons);
		}
		{
			HashMap<ImageUsage, Integer> icons = new HashMap<ImageUsage, Integer>();
			icons.put(ImageUsage.LIST, R.drawable.list_shop);
			icons.put(ImageUsage.CONTROL_KNOWN_STATE, R.drawable.shop);
			icons.put(ImageUsage.CONTROL_UNKNOWN_STATE, R.drawable.shop_unknown);
			icons.put(ImageUsage.TAB, R.drawable.button_shop_32);
			profileIcons.put(Profile.ImageType.SHOP, icons);
		}
		{
			HashMap<ImageUsage, Integer> icons = new HashMap<ImageUsage, Integer>();
			icons.put(ImageUsage.LIST, R.drawable.list_jacht);
			icons.put(ImageUsage.CONTROL_KNOWN_STATE, R.drawable.jacht);
			icons.put(ImageUsage.CONTROL_UNKNOWN_STATE, R.drawable.jacht_unknown);
			icons.put(ImageUsage.TAB, R.drawable.button_jacht_32);
			profileIcons.put(Profile.ImageType.YACHT, icons);
		}
		{
			HashMap<ImageUsage, Integer> icons = new HashMap<ImageUsage, Integer>();
			icons.put(ImageUsage.LIST, R.drawable.list_caravan);
			icons.put(ImageUsage.CONTROL_KNOWN_STATE, R.drawable.caravan);
			icons.put(ImageUsage.CONTROL_UNKNOWN_STATE, R.drawable.caravan_unknown);
			icons.put(ImageUsage.TAB, R.drawable.button_caravan_32);
			profileIcons.put(Profile.ImageType.CARAVAN, icons);
		}
		{
			HashMap<ImageUsage, Integer> icons = new HashMap<ImageUsage, Integer>();
			icons.put(ImageUsage.LIST, R.drawable.list_garage);
			icons.put(ImageUsage.CONTROL_KNOWN_STATE, R.drawable.garage);
			icons.put(ImageUsage.CONTROL_UNKNOWN_STATE, R.drawable.garage_unknown);
			icons.put(ImageUsage.TAB, R.drawable.button_garage_32);
			profileIcons.put(Profile.ImageType.GARAGE, icons);
		}
	}

	public static Drawable getIcon(Context context, Profile.ImageType imageType, ImageUsage imageUsage) {
		return ContextCompat.getDrawable(context, profileIcons.get(imageType).get(imageUsage));
	}

	/**
	 * A type missing from the table, or null, makes the outer get return null and throws
	 * NullPointerException; a missing usage throws the same when the null Integer is unboxed to
	 * int.
	 */
	public static int getIconRes(Profile.ImageType imageType, ImageUsage imageUsage) {
		return profileIcons.get(imageType).get(imageUsage);
	}
}
