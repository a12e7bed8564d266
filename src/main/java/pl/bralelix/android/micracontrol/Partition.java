/*
 * Serializable model of an alarm partition: its number, name, and arm, disarm and clear command
 * texts keyed by the SMS_ constants. The armed state is transient, so after deserialization it is
 * null until it is set again.
 */
package pl.bralelix.android.micracontrol;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

public class Partition implements Serializable {

    public static final int SMS_ARM = 1;
    public static final int SMS_DISARM = 2;
    public static final int SMS_CLEAR = 3;

	/**
	 * -1 marks a partition with no number assigned.
	 */
	public Partition() {
		this(-1);
	}

	public Partition(int number) {
		this.number = number;
		sms = new HashMap<Integer, String>();
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean isArm() {
		return arm;
	}

	public void setArm(Boolean arm) {
		this.arm = arm;
	}

	public boolean hasSmses() {
		return ! sms.isEmpty();
	}


	/**
	 * A null or empty definition deletes the key instead of storing a blank command.
	 */
	public void putSms(int key, String def) {
		if (def == null || def.length() == 0) {
			sms.remove(key);
		} else {
			sms.put(key, def);
		}
	}


	public String getSms(int key) {
		return sms.get(key);
	}


	/**
	 * Gives the UI label for an SMS key; an unknown key gives "?".
	 */
	public String getKeyLabel(Context ctx, int key)
	{
		switch (key) {
		case SMS_ARM:
			return ctx.getString(R.string.Wlaczanie_czuwania);
		case SMS_DISARM:
			return ctx.getString(R.string.Wylaczanie_czuwania);
		case SMS_CLEAR:
			return ctx.getString(R.string.Kasowanie_alemu);
		default:
			return "?";
		}
	}



	// persistent fields
	private int number;

	private String name;

	private HashMap<Integer, String> sms;

	// ephemeral fields
	private transient Boolean arm;

	/**
	 * Changing this value stops previously serialized partitions from being read back.
	 */
	private static final long serialVersionUID = 1L;
}
