/*
 * Holds the alarm profiles in memory and persists them as one file in private app storage. The
 * data is Gson JSON, passed through SettingsStore.coding with the settings password before writing
 * and after reading. getDefault shares one instance per process and rebuilds it while its last
 * load failed. Callers change the list through add, remove or the profiles themselves and then
 * call save, which rewrites the whole list.
 */
package pl.bralelix.android.micracontrol;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Alarm profile store for Android application.
 */
public class ProfileStore {
	
	static final String STORE_NAME = "ProfileStore";
	
	private static ProfileStore instance;
	
	ArrayList<Profile> profiles;

	/**
	 * Set when the file could not be read, e.g. before the settings password is known. Such a store
	 * is not kept, so that its empty list is never saved over the stored profiles.
	 */
	private boolean unreadable;

	public ProfileStore(Context context) {
		// The file is read at construction, so the settings password must be available at that
		// point.
		profiles = load(context);
	}

	/**
	 * Process-wide instance loaded from the first caller's context. Later calls return it as is,
	 * unless its file could not be read; use reload to reread the file.
	 */
	public static ProfileStore getDefault(Context context) {
		if (instance == null || instance.unreadable) {
			instance = new ProfileStore(context);
		}
		return instance;
	}
	
	/**
	 * A missing file or one of zero length counts as having no profiles, and load then returns an
	 * empty list without decoding.
	 */
	public static boolean firstRun(Context context) {
		File file = context.getFileStreamPath(STORE_NAME);
		return !file.exists() || file.length() == 0;
	}
	
	public void reload(Context context) {
		this.profiles = load(context);
	}
	
	/**
	 * Empties the list and overwrites the file with it, removing every stored profile.
	 */
	public void restore(Context context) throws IOException {
		profiles.clear();
		save(context);
	}
	
	public Profile get(int idx) {
		// The index is the list position, not the profile id.
		return profiles.get(idx);
	}
	
	public Profile find(int id)  {
		for (Profile profile : profiles) {
			// Returns the first profile with that id, or null when there is none.
			if (profile.id == id) {
				return profile;
			}
		}
		return null;
	}
	
	public Profile findByPhoneNumber(String phoneNumber)  {
		Log.i(ProfileStore.class.getName(), "FindByPhoneNumber : " + phoneNumber);
		for (Profile profile : profiles) {
			// Matching is left to PhoneNumberHelper.compare, and the first match in list order
			// wins.
			if (PhoneNumberHelper.compare(profile.getPhoneNumber(), phoneNumber)) {
				return profile;
			}
		}
		return null;
	}
		
	public void add(Profile profile) {
		// The first profile gets 0 and each later one gets the last entry's id plus 1. For ids 0,
		// 1, 4 the next id is 5. After removing the last entry its id can be given again: with 0,
		// 1, 2, removing 2 makes the next id 2.
		profile.setId(profiles.size() > 0 ? getNextId() : 0);
		profiles.add(profile);
	}
	
	public int getNextId() {
		return profiles.get(profiles.size() - 1).getId() + 1;
	}
	
	
	public void remove(Profile profile) {
		profiles.remove(profile);
	}
	
	public int getSize() {
		return profiles.size();
	}

	
	/**
	 * Ładuje dane o profilach z pliku z danymi.
	 */
	private ArrayList<Profile> load(Context context) {
		Log.d(ProfileStore.class.getName(), "Profiles file: " + context.getFileStreamPath(STORE_NAME).getPath());
		if (firstRun(context)) {
			return new ArrayList<Profile>();
		}
		FileInputStream input = null;
		try {
			input = context.openFileInput(STORE_NAME);


			// The whole file is read into one buffer sized by available().
			byte[] data = new byte[input.available()];
			input.read(data);	
			SettingsStore store = SettingsStore.getDefault(context);
			// The data is decoded in place, with false here and true in save.
			SettingsStore.coding(data, store.getSettings().getPassword(), false);
			String json = new String(data, "UTF-8");
			// The TypeToken keeps the element type, so Gson builds Profile objects rather than
			// maps.
			Type type = new TypeToken<Collection<Profile>>(){}.getType();
			// Any read, decode or parse failure is logged and yields an empty list, marked unreadable.
			Collection<Profile> list = new Gson().fromJson(json, type);
			ArrayList<Profile> profileList = new ArrayList<Profile>();
			for (Profile profile : list) {
				profileList.add(profile);
			}
			EasyTracker.setProfilesSize(context, profileList.size());
			return profileList;
		} catch (Throwable e) {
			Log.e(SettingsStore.class.getName(), e.getMessage(), e);			
			// The flag makes getDefault replace this instance on the next call instead of keeping
			// the empty list.
			unreadable = true;
			return new ArrayList<Profile>();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Zapisuje dane profile do pliku.
	 * 
	 * @throws IOException
	 *             błąd zapisu
	 */
	public void save(Context context) throws IOException {
		Log.d(ProfileStore.class.getName(), "Save profileStore");
		if (profiles == null) {
			return;
		}
		FileOutputStream output = null;
		try {
			// MODE_PRIVATE replaces the file's previous contents.
			output = context.openFileOutput(STORE_NAME, Context.MODE_PRIVATE);

			GsonBuilder builder = new GsonBuilder();
			builder.setPrettyPrinting();
			String json = builder.create().toJson(profiles);
			byte[] data = json.getBytes("UTF-8");
			
			SettingsStore store = SettingsStore.getDefault(context);
			SettingsStore.coding(data, store.getSettings().getPassword(), true);
			output.write(data);
		} catch (Throwable e) {
			// Any failure, including coding or JSON errors, reaches callers as an IOException
			// carrying only the message.
			throw new IOException(e.getMessage());
		} finally {
			if (output != null) {
				output.close();
			}
		}
	}
	

	public static class ProfileException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Wraps each profile as an object with "class" holding its canonical class name and "instance"
	 * holding its fields. On reading, the named class is loaded and the instance is parsed as that
	 * class, and an unknown name becomes a JsonParseException.
	 */
	public class ProfileAdapter implements JsonSerializer<Profile>, JsonDeserializer<Profile>
	{
	    private static final String CLASSNAME = "class";
	    private static final String INSTANCE = "instance";

	    @Override
	    public JsonElement serialize(Profile profile, Type type, JsonSerializationContext context) {
	    	Log.i(ProfileStore.class.getName(), "Serialize " + profile);
	        JsonObject result = new JsonObject();
	        result.addProperty(CLASSNAME, profile.getClass().getCanonicalName());
	        result.add(INSTANCE, context.serialize(profile));

	        return result;
	    }

	    @Override
	    public Profile deserialize(JsonElement json, Type type, JsonDeserializationContext context)
	            throws JsonParseException {
	        JsonObject jsonObject = json.getAsJsonObject();
	        JsonPrimitive prim = (JsonPrimitive) jsonObject.get(CLASSNAME);
	        String className = prim.getAsString();
	        Class<?> klass;
	        try {
	            klass = Class.forName(className);
	        } catch (ClassNotFoundException e) {
	            throw new JsonParseException(e.getMessage());
	        }
	        return context.deserialize(jsonObject.get(INSTANCE), klass);
	    }
	}

}
