/*
 * Key/value wiki configuration read from an INI-style text file. Only keys in the default map
 * passed to the constructor are accepted. Lookups check the loaded data, then the defaults, then
 * the caller's value, and the typed getters fall back when parsing fails. loadConfig must run
 * before any get or put, because isOptionAllowed rejects every option while configData is null.
 * saveConfig writes everything back under a single "[main]" header.
 */
package de.eltatec.wikiandpad;

import de.eltatec.wikiandpad.utils.HashMapBuilder;
import de.eltatec.wikiandpad.utils.StringOps;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class WikiConfig
{
	public static final Map<String, String> WIKI_CONFIG_DEFAULTS = new HashMapBuilder<String, String>()
		.put("data_dir", "data")
		.put("wiki_name", "")
		.put("wiki_wikiLanguage", "wikidpad_default_2_0")
		.put("wiki_database_type", "")
		.getHashMap();
	
	protected Map<String, String> configData;
	protected Map<String, String> configDefault;
	protected String configPath;

	protected boolean writeAccessDenied = false;
	
	public WikiConfig(Map<String, String> configDefault)
	{
		this.configDefault = configDefault;
	}
	
	public static Map<String, String> parseIni(String iniData)
	{
		HashMap<String, String> result = new HashMap<String, String>();
		
		// Lines are split on CRLF, CR or LF, so files from any platform parse the same way.
		String[] lines = iniData.split("\\r\\n?|\\n");
		
		for (String s : lines) {
			// Splitting at the first '=' only lets values contain '=': "a = b=c" gives key "a" and
			// value "b=c". Lines without '=', such as "[main]", are skipped, and a repeated key
			// keeps its last value.
			String[] kv = s.split("=", 2);
			if (kv.length == 2)
			{
				kv[0] = kv[0].trim();
				kv[1] = kv[1].trim();
				
				result.put(kv[0], kv[1]);
			}
		}
		
		return result;
	}
	
	public boolean isOptionAllowed(String option)
	{
		// Returns false for every option until loadConfig has set configData.
		return configData != null && configDefault.containsKey(option);
	}

	public void testOptionAllowed(String option)
	{
		if (!isOptionAllowed(option))
		{
			throw new UnknownOptionException("Unknown option %s", option);
		}
	}

	public String get(String option, String defValue)
	{
		testOptionAllowed(option);
		
		// A key present in the loaded data wins even if its value is empty; defValue is used only
		// when neither map has the key.
		return
				configData.containsKey(option) ? configData.get(option) :
				configDefault.containsKey(option) ? configDefault.get(option) :
				defValue;
	}

	public String get(String option)
	{
		return get(option, null);
	}
	
	public int getInt(String option, int defValue)
	{
		String v = get(option, null);
		if (v != null)
		{
			try
			{
				// The default map's value is parsed before defValue: getInt("data_dir", 5) fails
				// to parse "data" and returns 5.
				defValue = Integer.parseInt(v);
			}
			catch (NumberFormatException ex) {}
		}
		
		return defValue;
	}
	
	public double getDouble(String option, double defValue)
	{
		String v = get(option, null);
		if (v != null)
		{
			try
			{
				defValue = Double.parseDouble(v);
			}
			catch (NumberFormatException ex) {}
		}
		
		return defValue;
	}
	
	public boolean getBoolean(String option, boolean defValue)
	{
		String v = get(option, null);
		// Text values are converted by StringOps.strToBool, which receives defValue as its
		// fallback.
		return v != null ? StringOps.strToBool(v, defValue) : defValue;
	}

	public WikiConfig put(String option, String value)
	{
		testOptionAllowed(option);
		
		configData.put(option, value);

		return this;
	}
	
	public WikiConfig put(String option, int value)
	{
		testOptionAllowed(option);
		
		put(option, Integer.toString(value));

		return this;
	}
	
	public WikiConfig put(String option, double value)
	{
		testOptionAllowed(option);
		
		put(option, Double.toString(value));

		return this;
	}
	
	public WikiConfig put(String option, boolean value)
	{
		testOptionAllowed(option);
		
		if (value)
		{
			// Booleans are stored as "True" or "False".
			put(option, "True");
		}
		else
		{
			put(option, "False");
		}

		return this;
	}
	

	/**
	 * Sets configPath and replaces configData with the parsed file contents. A null path gives an
	 * empty configuration.
	 */
	public void loadConfig(String path) throws FileNotFoundException, IOException
	{
		if (path == null)
		{
			configPath = null;
			configData = new HashMap<String, String>();
			return;
		}
		
        String data = StringOps.loadEntireTxtFile(path);
		
		configPath = path;
		configData = parseIni(data);
	}
	
	public void saveConfig() throws IOException
	{
		StringBuilder result = new StringBuilder();
		
		// The header is always written; with no path or no loaded data it is the only line.
		result.append("[main]\n");
		
		if (configPath != null && configData != null)
		{
			for (Map.Entry<String, String> entry : configData.entrySet())
			{
				// Keys containing '=' are left out, since parseIni would split them at that '='
				// when the file is read back.
				if (!entry.getKey().contains("="))
				{
					result.append(entry.getKey() + "=" + entry.getValue() + "\n");
				}
			}
		}

		StringOps.writeEntireFile(configPath, result.toString(), true);
	}
}
