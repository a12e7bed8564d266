package pl.bralelix.android.micracontrol;

import android.content.Context;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serialized by ProfileStore through Gson. The transient fields (state, support) are skipped by
 * Gson's defaults, so a loaded profile has no state and no listeners.
 */
public class Profile implements Serializable, ControlPanelModel {

	private static final long serialVersionUID = 1L;

	public enum ImageType {
		SUMMER_HOUSE, SHOP, HOME, YACHT, CARAVAN, GARAGE
	};

	public static final int SMS_BYPASS = 1;
	public static final int SMS_UNBYPASS = 2;

	public static final String PROP_STATE = "state";
	public static final String PROP_ZONES = "zones";
	public static final String PROP_PARTITIONS = "partitions";
	public static final String PROP_OUTPUTS = "outputs";
	public static final String PROP_CONFIG = "config";

	/**
	 * Intent extra key carrying the profile identifier.
	 */
	public static final String PARAM_PROFILE = "profile";
	/**
	 * -1 marks a profile not yet added to a ProfileStore. ProfileEditActivity.save() calls
	 * store.add only in that case. Package-private because ProfileStore.find reads it directly.
	 */
	int id = -1;
	private String name = "";
	private String phoneNumber = "";
	private ImageType imageType;
	/**
	 * Not persisted, so after loading it stays null until setState is called.
	 */
	private transient State state; // it is optional, because status is retrieved on demand
	private ArrayList<Partition> partitions;
	private ArrayList<Zone> zones;
	private ArrayList<Output> outputs;
	private HashMap<Integer, String> sms;

	/**
	 * Created lazily by addPropertyChangeListener. It is null after construction or loading, and
	 * remove/fire are no-ops until then.
	 */
	private transient PropertyChangeSupport support;

	public Profile() {
		imageType = Profile.ImageType.CARAVAN;
		partitions = new ArrayList<Partition>();
		zones = new ArrayList<Zone>();
		outputs = new ArrayList<Output>();
		sms = new HashMap<Integer, String>();
	}

	/**
	 * Creates an {@link Profile} with a defined number of partitions, zones and
	 * outputs.
	 * 
	 * @param partitions partitions count
	 * @param zones zones count
	 * @param outputs outputs count
	 * 
	 */
	public Profile(int partitions, int zones, int outputs) {
		this();
		init(partitions, zones, outputs);
	}

	/**
	 * Numbers are 1-based: (1, 13, 2) gives partition 1, zones 1..13 and outputs 1..2. A count of
	 * zero or less leaves that list empty.
	 */
	private void init(int partitions, int zones, int outputs) {
		int id = 0;
		while (id < partitions) {
			Partition p = new Partition(++id);
			this.partitions.add(p);
		}
		id = 0;
		while (id < zones) {
			Zone z = new Zone(++id);
			this.zones.add(z);
		}
		id = 0;
		while (id < outputs) {
			Output o = new Output(++id);
			this.outputs.add(o);
		}
	}

	/**
	 * Default layout: 1 partition, 13 zones, 2 outputs, with the CARAVAN image set by the no-arg
	 * constructor.
	 */
	public static Profile create() {
		return new Profile(1, 13, 2);
	}

	/**
	 * Profile identifier. Note: used for multi profiles in one device
	 * memory/store
	 * 
	 * @return profile identifier (maintained with {@link ProfileStore#add} )
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return profile name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name profile name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return alarm phone number
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}

	/**
	 * @param phoneNumber alarm phone number
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Current state of profile (alarm). May be null.
	 * 
	 * @return current state
	 * 
	 */
	public State getState() {
		return state;
	}

	/**
	 * @param state new state of profile (alarm)
	 */
	public void setState(State state) {
		State oldState = this.state;
		// This is a reference comparison. Passing the same State instance fires nothing, but a new
		// instance with equal content still fires PROP_STATE.
		if (oldState != state) {
			this.state = state;
			firePropertyChange(PROP_STATE, oldState, state);
		}
	}

	public Partition findPartition(int number) {
		for (Partition partition : partitions) {
			if (partition.getNumber() == number) {
				return partition;
			}
		}
		return null;
	}

	public Zone findZone(int number) {
		for (Zone zone : zones) {
			if (zone.getNumber() == number) {
				return zone;
			}
		}
		return null;
	}

	public Output findOutput(int number) {
		for (Output output : outputs) {
			if (output.getNumber() == number) {
				return output;
			}
		}
		return null;
	}

	/**
	 * ANDs the partitions' arm flags and skips null flags once a value exists. [true, null, false]
	 * gives false and [null, true] gives true. No partitions, or all null, gives null.
	 */
	@Override
	public Boolean isArm() {
		Boolean a = null;
		for (Partition partition : partitions) {
			Log.i(Profile.class.getName(), "Arm1 " + a);
			if (a == null) {
				a = partition.isArm();
				Log.i(Profile.class.getName(), "Arm2 " + a);
			} else if (partition.isArm() != null) {
				a = a & partition.isArm();
				Log.i(Profile.class.getName(), "Arm3 " + a);
			}
		}
		return a;
	}

	/**
	 * True only when nothing has been configured: no profile SMS codes, and no names or SMS codes
	 * on partitions, zones or outputs. The fixed debug profile always returns false and gets its
	 * debug state on first call.
	 */
	public boolean isFirstRun() {
		if (name.equals("Shop") && phoneNumber.equals("+48 987 321 654 ")) { // Test debug profile
			if (state == null) {
				setDebugState();
			}
			return false;
		}
		if (!sms.isEmpty()) {
			return false;
		}
		for (Partition partition : partitions) { // sprawdzenie czy istnieją opisy partycji
			if (partition.getName() != null) {
				return false;
			}
			if (partition.hasSmses()) {
				return false;
			}
		}
		for (Zone zone : zones) { // sprawdzenie czy istnieja opisy stref
			if (zone.getName() != null) {
				return false;
			}
		}
		for (Output output : outputs) { // sprawdzenie czy istnieja opisy wyjść
			if (output.getName() != null) {
				return false;
			}
			if (output.hasSmses()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Needs partition 1, outputs 1 and 2 and zones 1..8, which the Profile.create() layout
	 * provides. setState fires PROP_STATE before the State fields below are filled in.
	 */
	public void setDebugState() {
		// Test debug profile
		setState(new State());
		getState().setInfo("MICRA v2.05");
		getState().setSignalLevel(3);
		getState().setPowerValue("13.8V");
		getState().setTamper(true);
		getState().setTroubleAC(false);
		getState().setTroubleAccu(true);
		getState().setEventLimit(false);

		Partition p1 = findPartition(1);
		p1.setArm(true);
		p1.putSms(Partition.SMS_ARM, "arm");
		p1.putSms(Partition.SMS_DISARM, "disarm");
		p1.putSms(Partition.SMS_CLEAR, "clear");

		Output o2 = findOutput(2);
		o2.setName("Alarm");
		o2.setType(Output.TYPE_ALARM_TIME);
		o2.setOn(false);

		Output o1 = findOutput(1);
		o1.setName("Lighting");
		o1.setType(Output.TYPE_CONTROLABLE);
		o1.setOn(true);
		o1.putSms(Output.SMS_ON, "on");
		o1.putSms(Output.SMS_TIME, "onTime");
		o1.putSms(Output.SMS_OFF, "off");

		Zone z1 = findZone(1);
		z1.setType(Zone.TYPE_NC);
		z1.setName("Living room");
		z1.setViolation(true);

		Zone z2 = findZone(2);
		z2.setType(Zone.TYPE_NC);
		z2.setName("Kitchen");
		z2.setViolation(false);

		Zone z3 = findZone(3);
		z3.setType(Zone.TYPE_NC);
		z3.setName("Kitchen");
		z3.setViolation(false);

		Zone z4 = findZone(4);
		z4.setType(Zone.TYPE_NC);
		z4.setName("Bedroom");
		z4.setBypassed(true);

		Zone z5 = findZone(5);
		z5.setType(Zone.TYPE_NC);
		z5.setName("Kitchen");
		z5.setViolation(false);

		Zone z6 = findZone(6);
		z6.setType(Zone.TYPE_NC);
		z6.setName("Sabotage");
		z6.setTamper(true);

		Zone z7 = findZone(7);
		z7.setType(Zone.TYPE_NC);
		z7.setName("Bathroom");
		z7.setViolation(false);
		z7.setLowBattery(true);

		Zone z8 = findZone(8);
		z8.setType(Zone.TYPE_NC);
		z8.setName("Children's room");
		z8.setViolation(false);
	}

	/**
	 * The live list is returned, so callers' changes alter this profile directly.
	 */
	public ArrayList<Partition> getPartitions() {
		return partitions;
	}

	public void setPartitions(ArrayList<Partition> list) {
		this.partitions = list;
	}

	public ArrayList<Zone> getZones() {
		return zones;
	}

	public void setZones(ArrayList<Zone> list) {
		this.zones = list;
	}

	public ArrayList<Output> getOutputs() {
		return outputs;
	}

	public void setOutputs(ArrayList<Output> list) {
		this.outputs = list;
	}

	/**
	 * @param key indetifies function (partition, zone, output), see a constants
	 *        defined inside concrete class
	 * @param value SMS code to be sent to control panel
	 */
	public void putSms(int key, String value) {
		// Null or empty removes the key, so the map never holds empty codes. This keeps the
		// sms.isEmpty() check in isFirstRun meaningful.
		if (value == null || value.length() == 0) {
			sms.remove(key);
		} else {
			sms.put(key, value);
		}
	}

	public String getSms(int key) {
		return sms.get(key);
	}

	// TODO: define an interface for SMS keys, and like this in Partition and
	// Zone classes
	public String getKeyLabel(Context context, int key) {
		switch (key) {
		case SMS_BYPASS:
			return context.getString(R.string.Zablokuj);
		case SMS_UNBYPASS:
			return context.getString(R.string.Odblokuj);
		}
		// Keys other than SMS_BYPASS and SMS_UNBYPASS get "?".
		return "?";
	}

	/**
	 * Adds new PropertyChangeListener
	 * 
	 * @param listener PropertyChangeListener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (support == null) {
			support = new PropertyChangeSupport(this);
		}
		support.addPropertyChangeListener(listener);
	}

	/**
	 * Removes PropertyChangeListener
	 * 
	 * @param listener PropertyChangeListener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (support == null) {
			return;
		}
		support.removePropertyChangeListener(listener);
	}

	/**
	 * Method to fire PropertyChange.
	 * 
	 * @param propertyName Name of the property that has been changed.
	 * @param oldValue Old value of the property.
	 * @param newValue New value of the property.
	 */
	public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if (support == null) {
			return;
		}
		support.firePropertyChange(propertyName, oldValue, newValue);
	}

	public ImageType getImageType() {
		return imageType;
	}

	public void setImageType(ImageType imageType) {
		this.imageType = imageType;
	}

}
