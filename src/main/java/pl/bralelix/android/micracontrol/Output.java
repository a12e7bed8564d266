/*
 * Serializable model of one panel output: its number, name, a type code taken from the
 * configuration replies, and SMS command texts keyed by SMS_ON, SMS_TIME and SMS_OFF. The on state
 * is transient, so it is not kept through serialization and reads back as null.
 */
package pl.bralelix.android.micracontrol;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;

public class Output implements Serializable {

    public static final int SMS_ON = 1;
    public static final int SMS_TIME = 2;
    public static final int SMS_OFF = 3;

	/**
	 * Codes as they arrive in the one-digit output type field of the configuration reply.
	 */
	public static final int TYPE_UNUSED = 0;
	public static final int TYPE_ALARM_TIME = 1;
	public static final int TYPE_ALARM_CLEAR = 2;
	public static final int TYPE_INDICATIOR_ARM = 3;
	public static final int TYPE_CONTROLABLE = 4;
	public static final int TYPE_FIRE_TIME = 5;
	public static final int TYPE_FIRE_CLEAR = 6;
	
	/**
	 * -1 marks an output with no number assigned.
	 */
	public Output() {
		this(-1);
	}
	
	public Output(int number) {
		this.number = number;
		type = TYPE_UNUSED;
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

	public Boolean isOn() {
		return on;
	}

	public void setOn(Boolean on) {
		this.on = on;
	}

	/**
	 * Only TYPE_CONTROLABLE counts; the other types report false.
	 */
	public boolean isControlable()
	{
		return type == TYPE_CONTROLABLE;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean hasSmses() {
		return ! sms.isEmpty();
	}

	/**
	 * A null or empty definition removes the key, so hasSmses stays true only while some command
	 * text is set.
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
		case SMS_ON:
			return ctx.getString(R.string.Wlaczanie_wyjscia);
		case SMS_TIME:
			return ctx.getString(R.string.Wlaczanie_na_czas_wyjscia);
		case SMS_OFF:
			return ctx.getString(R.string.Wylaczanie_wyjscia);
		default:
			return "?";
		}
	}



	// persistent fields
	private int number;
	private String name;
	private int type;
	private HashMap<Integer, String> sms;


	// ephemeral fields
	private transient Boolean on;

	/**
	 * Changing this value stops previously serialized outputs from being read back.
	 */
	private static final long serialVersionUID = 1L;
}
