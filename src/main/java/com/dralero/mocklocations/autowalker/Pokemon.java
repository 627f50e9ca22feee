/*
 * Downloads the creatures spawned near a map location from a web service, and maps each numeric
 * species id to a name, one or two type strings and a rarity flag. Refresh starts a chain of two
 * AsyncTask stages that share one Downloader's fields. Download_JobID requests a scan for the
 * coordinates and reads a job id from the reply. Download_Pokemon then requests the data for
 * "latitude/longitude/jobId", polling again while the job is in progress. Finally it builds
 * Pokemon objects and hands them to the caller's Download_Complete callback on the UI thread. The
 * species details are filled in lazily, the first time any getter runs.
 */
package com.dralero.mocklocations.autowalker;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple class used for holding information related to Pokemon
 * and accessing them from the PokeVision API. See @https://pokevision.com
 */
public class Pokemon
{
	/**
	 * Set only by the parser in Download_Pokemon from the item's "id" key; as a boxed Long it
	 * stays null on a Pokemon created any other way.
	 */
	public Long id;
	public Long expiration_time;
	/**
	 * Key for the lookup in getInformation: 1 to 151 have entries, and any other value leaves name
	 * and types null.
	 */
	public int pokemonId;
	public double latitude;
	public double longitude;
	/**
	 * uid and is_alive stay null when the downloaded item lacks the "uid" or "is_alive" key, so
	 * readers must allow for null.
	 */
	public String uid;
	public Boolean is_alive;

	/**
	 * Cached lookup results; Type2 stays null for every species whose case sets only Type1, e.g.
	 * pokemonId 4 gives Type1 "fire" and Type2 null.
	 */
	private String Name, Type1, Type2;
	/**
	 * Null until the first getter call, after which it is true only for the cases that set it and
	 * false for all others.
	 */
	private Boolean blnIsVeryRare;
	/**
	 * Once true, the lookup never runs again, so pokemonId must hold its final value before the
	 * first getter call; a later change to it is not reflected in the cached fields.
	 */
	private Boolean blnParsed = false;

	/**
	 * Parses pokemonID's through switch / case to Pokemon details
	 */
	private void getInformation()
	{
		if(blnParsed==false)
		{
			// Reset before the switch so every species without an explicit flag reads as not very
			// rare.
			blnIsVeryRare = false;
			// There is no default branch: an id such as 0 or 152 matches nothing, so getName,
			// getType1 and getType2 return null and getIsVeryRare returns false.
			switch(pokemonId) {
				case 1:
					Name = "Bulbasaur";
					Type1 = "grass";
					Type2 = "poison";
					break;
				case 2:
					Name = "Ivysaur";
					Type1 = "grass";
					Type2 = "poison";
					break;
				case 3:
					Name = "Venusaur";
					Type1 = "grass";
					Type2 = "poison";
					break;
				case 4:
					Name = "Charmander";
					Type1 = "fire";
					break;
				case 5:
					Name = "Charmeleon";
					Type1 = "fire";
					break;
				case 6:
					Name = "Charizard";
					Type1 = "fire";
					Type2 = "flying";
					break;
				case 7:
					Name = "Squirtle";
					Type1 = "water";
					break;
				case 8:
					Name = "Wartortle";
					Type1 = "water";
					break;
				case 9:
					Name = "Blastoise";
					Type1 = "water";
					break;
				case 10:
					Name = "Caterpie";
					Type1 = "bug";
					break;
				case 11:
					Name = "Metapod";
					Type1 = "bug";
					break;
				case 12:
					Name = "Butterfree";
					Type1 = "bug";
					Type2 = "flying";
					break;
				case 13:
					Name = "Weedle";
					Type1 = "bug";
					Type2 = "poison";
					break;
				case 14:
					Name = "Kakuna";
					Type1 = "bug";
					Type2 = "poison";
					break;
				case 15:
					Name = "Beedrill";
					Type1 = "bug";
					Type2 = "poison";
					break;
				case 16:
					Name = "Pidgey";
					Type1 = "normal";
					Type2 = "flying";
					break;
				case 17:
					Name = "Pidgeotto";
					Type1 = "normal";
					Type2 = "flying";
					break;
				case 18:
					Name = "Pidgeot";
					Type1 = "normal";
					Type2 = "flying";
					break;
				case 19:
					Name = "Rattata";
					Type1 = "normal";
					break;
				case 20:
					Name = "Raticate";
					Type1 = "normal";
					break;
				case 21:
					Name = "Spearow";
					Type1 = "normal";
					Type2 = "flying";
					break;
				case 22:
					Name = "Fearow";
					Type1 = "normal";
					Type2 = "flying";
					break;
				case 23:
					Name = "Ekans";
					Type1 = "poison";
					break;
				case 24:
					Name = "Arbok";
					Type1 = "poison";
					break;
				case 25:
					Name = "Pikachu";
					Type1 = "electric";
					break;
				case 26:
					Name = "Raichu";
					Type1 = "electric";
					break;
				case 27:
					Name = "Sandshrew";
					Type1 = "ground";
					break;
				case 28:
					Name = "Sandslash";
					Type1 = "ground";
					break;
				case 29:
					Name = "Nidoran (f)";
					Type1 = "poison";
					break;
				case 30:
					Name = "Nidorina";
					Type1 = "poison";
					break;
				case 31:
					Name = "Nidoqueen";
					Type1 = "poison";
					Type2 = "ground";
					break;
				case 32:
					Name = "Nidoran (m)";
					Type1 = "poison";
					break;
				case 33:
					Name = "Nidorino";
					Type1 = "poison";
					break;
				case 34:
					Name = "Nidoking";
					Type1 = "poison";
					Type2 = "ground";
					break;
				case 35:
					Name = "Clefairy";
					Type1 = "fairy";
					break;
				case 36:
					Name = "Clefable";
					Type1 = "fairy";
					break;
				case 37:
					Name = "Vulpix";
					Type1 = "fire";
					break;
				case 38:
					Name = "Ninetales";
					Type1 = "fire";
					break;
				case 39:
					Name = "Jigglypuff";
					Type1 = "normal";
					Type2 = "fairy";
					break;
				case 40:
					Name = "Wigglytuff";
					Type1 = "normal";
					Type2 = "fairy";
					break;
				case 41:
					Name = "Zubat";
					Type1 = "poison";
					Type2 = "flying";
					break;
				case 42:
					Name = "Golbat";
					Type1 = "poison";
					Type2 = "flying";
					break;
				case 43:
					Name = "Oddish";
					Type1 = "grass";
					Type2 = "poison";
					break;
				case 44:
					Name = "Gloom";
					Type1 = "grass";
					Type2 = "poison";
					break;
				case 45:
					Name = "Vileplume";
					Type1 = "grass";
					Type2 = "poison";
					break;
				case 46:
					Name = "Paras";
					Type1 = "bug";
					Type2 = "grass";
					break;
				case 47:
					Name = "Parasect";
					Type1 = "bug";
					Type2 = "grass";
					break;
				case 48:
					Name = "Venonat";
					Type1 = "bug";
					Type2 = "poison";
					break;
				case 49:
					Name = "Venomoth";
					Type1 = "bug";
					Type2 = "poison";
					break;
				case 50:
					Name = "Diglett";
					Type1 = "ground";
					break;
				case 51:
					Name = "Dugtrio";
					Type1 = "ground";
					break;
				case 52:
					Name = "Meowth";
					Type1 = "normal";
					break;
				case 53:
					Name = "Persian";
					Type1 = "normal";
					break;
				case 54:
					Name = "Psyduck";
					Type1 = "water";
					break;
				case 55:
					Name = "Golduck";
					Type1 = "water";
					break;
				case 56:
					Name = "Mankey";
					Type1 = "fighting";
					break;
				case 57:
					Name = "Primeape";
					Type1 = "fighting";
					break;
				case 58:
					Name = "Growlithe";
					Type1 = "fire";
					break;
				case 59:
					Name = "Arcanine";
					Type1 = "fire";
					break;
				case 60:
					Name = "Poliwag";
					Type1 = "water";
					break;
				case 61:
					Name = "Poliwhirl";
					Type1 = "water";
					break;
				case 62:
					Name = "Poliwrath";
					Type1 = "water";
					Type2 = "fighting";
					break;
				case 63:
					Name = "Abra";
					Type1 = "psychic";
					break;
				case 64:
					Name = "Kadabra";
					Type1 = "psychic";
					break;
				case 65:
					Name = "Alakazam";
					Type1 = "psychic";
					break;
				case 66:
					Name = "Machop";
					Type1 = "fighting";
					break;
				case 67:
					Name = "Machoke";
					Type1 = "fighting";
					break;
				case 68:
					Name = "Machamp";
					Type1 = "fighting";
					break;
				case 69:
					Name = "Bellsprout";
					Type1 = "grass";
					Type2 = "poison";
					break;
				case 70:
					Name = "Weepinbell";
					Type1 = "grass";
					Type2 = "poison";
					break;
				case 71:
					Name = "Victreebel";
					Type1 = "grass";
					Type2 = "poison";
					break;
				case 72:
					Name = "Tentacool";
					Type1 = "water";
					Type2 = "poison";
					break;
				case 73:
					Name = "Tentacruel";
					Type1 = "water";
					Type2 = "poison";
					break;
				case 74:
					Name = "Geodude";
					Type1 = "rock";
					Type2 = "ground";
					break;
				case 75:
					Name = "Graveler";
					Type1 = "rock";
					Type2 = "ground";
					break;
				case 76:
					Name = "Golem";
					Type1 = "rock";
					Type2 = "ground";
					break;
				case 77:
					Name = "Ponyta";
					Type1 = "fire";
					break;
				case 78:
					Name = "Rapidash";
					Type1 = "fire";
					break;
				case 79:
					Name = "Slowpoke";
					Type1 = "water";
					Type2 = "psychic";
					break;
				case 80:
					Name = "Slowbro";
					Type1 = "water";
					Type2 = "psychic";
					break;
				case 81:
					Name = "Magnemite";
					Type1 = "electric";
					Type2 = "steel";
					break;
				case 82:
					Name = "Magneton";
					Type1 = "electric";
					Type2 = "steel";
					break;
				case 83:
					Name = "Farfetch'd";
					Type1 = "normal";
					Type2 = "flying";
					break;
				case 84:
					Name = "Doduo";
					Type1 = "normal";
					Type2 = "flying";
					break;
				case 85:
					Name = "Dodrio";
					Type1 = "normal";
					Type2 = "flying";
					break;
				case 86:
					Name = "Seel";
					Type1 = "water";
					break;
				case 87:
					Name = "Dewgong";
					Type1 = "water";
					Type2 = "ice";
					break;
				case 88:
					Name = "Grimer";
					Type1 = "poison";
					break;
				case 89:
					Name = "Muk";
					Type1 = "poison";
					break;
				case 90:
					Name = "Shellder";
					Type1 = "water";
					break;
				case 91:
					Name = "Cloyster";
					Type1 = "water";
					Type2 = "ice";
					break;
				case 92:
					Name = "Gastly";
					Type1 = "ghost";
					Type2 = "poison";
					break;
				case 93:
					Name = "Haunter";
					Type1 = "ghost";
					Type2 = "poison";
					break;
				case 94:
					Name = "Gengar";
					Type1 = "ghost";
					Type2 = "poison";
					break;
				case 95:
					Name = "Onix";
					Type1 = "rock";
					Type2 = "ground";
					break;
				case 96:
					Name = "Drowzee";
					Type1 = "psychic";
					break;
				case 97:
					Name = "Hypno";
					Type1 = "psychic";
					break;
				case 98:
					Name = "Krabby";
					Type1 = "water";
					break;
				case 99:
					Name = "Kingler";
					Type1 = "water";
					break;
				case 100:
					Name = "Voltorb";
					Type1 = "electric";
					break;
				case 101:
					Name = "Electrode";
					Type1 = "electric";
					break;
				case 102:
					Name = "Exeggcute";
					Type1 = "grass";
					Type2 = "psychic";
					break;
				case 103:
					Name = "Exeggutor";
					Type1 = "grass";
					Type2 = "psychic";
					break;
				case 104:
					Name = "Cubone";
					Type1 = "ground";
					break;
				case 105:
					Name = "Marowak";
					Type1 = "ground";
					break;
				case 106:
					Name = "Hitmonlee";
					Type1 = "fighting";
					break;
				case 107:
					Name = "Hitmonchan";
					Type1 = "fighting";
					break;
				case 108:
					Name = "Lickitung";
					Type1 = "normal";
					break;
				case 109:
					Name = "Koffing";
					Type1 = "poison";
					break;
				case 110:
					Name = "Weezing";
					Type1 = "poison";
					break;
				case 111:
					Name = "Rhyhorn";
					Type1 = "ground";
					Type2 = "rock";
					break;
				case 112:
					Name = "Rhydon";
					Type1 = "ground";
					Type2 = "rock";
					break;
				case 113:
					Name = "Chansey";
					Type1 = "normal";
					break;
				case 114:
					Name = "Tangela";
					Type1 = "grass";
					break;
				case 115:
					Name = "Kangaskhan";
					Type1 = "normal";
					break;
				case 116:
					Name = "Horsea";
					Type1 = "water";
					break;
				case 117:
					Name = "Seadra";
					Type1 = "water";
					break;
				case 118:
					Name = "Goldeen";
					Type1 = "water";
					break;
				case 119:
					Name = "Seaking";
					Type1 = "water";
					break;
				case 120:
					Name = "Staryu";
					Type1 = "water";
					break;
				case 121:
					Name = "Starmie";
					Type1 = "water";
					Type2 = "psychic";
					break;
				case 122:
					Name = "Mr. Mime";
					Type1 = "psychic";
					Type2 = "fairy";
					break;
				case 123:
					Name = "Scyther";
					Type1 = "bug";
					Type2 = "flying";
					break;
				case 124:
					Name = "Jynx";
					Type1 = "ice";
					Type2 = "psychic";
					break;
				case 125:
					Name = "Electabuzz";
					Type1 = "electric";
					break;
				case 126:
					Name = "Magmar";
					Type1 = "fire";
					break;
				case 127:
					Name = "Pinsir";
					Type1 = "bug";
					break;
				case 128:
					Name = "Tauros";
					Type1 = "normal";
					break;
				case 129:
					Name = "Magikarp";
					Type1 = "water";
					break;
				case 130:
					Name = "Gyarados";
					Type1 = "water";
					Type2 = "flying";
					break;
				case 131:
					Name = "Lapras";
					Type1 = "water";
					Type2 = "ice";
					break;
				case 132:
					Name = "Ditto";
					Type1 = "normal";
					blnIsVeryRare = true;
					break;
				case 133:
					Name = "Eevee";
					Type1 = "normal";
					break;
				case 134:
					Name = "Vaporeon";
					Type1 = "water";
					break;
				case 135:
					Name = "Jolteon";
					Type1 = "electric";
					break;
				case 136:
					Name = "Flareon";
					Type1 = "fire";
					break;
				case 137:
					Name = "Porygon";
					Type1 = "normal";
					break;
				case 138:
					Name = "Omanyte";
					Type1 = "rock";
					Type2 = "water";
					break;
				case 139:
					Name = "Omastar";
					Type1 = "rock";
					Type2 = "water";
					break;
				case 140:
					Name = "Kabuto";
					Type1 = "rock";
					Type2 = "water";
					break;
				case 141:
					Name = "Kabutops";
					Type1 = "rock";
					Type2 = "water";
					blnIsVeryRare = true;
					break;
				case 142:
					Name = "Aerodactyl";
					Type1 = "rock";
					Type2 = "flying";
					blnIsVeryRare = true;
					break;
				case 143:
					Name = "Snorlax";
					Type1 = "normal";
					blnIsVeryRare = true;
					break;
				case 144:
					Name = "Articuno";
					Type1 = "ice";
					Type2 = "flying";
					blnIsVeryRare = true;
					break;
				case 145:
					Name = "Zapdos";
					Type1 = "electric";
					Type2 = "flying";
					blnIsVeryRare = true;
					break;
				case 146:
					Name = "Moltres";
					Type1 = "fire";
					Type2 = "flying";
					blnIsVeryRare = true;
					break;
				case 147:
					Name = "Dratini";
					Type1 = "dragon";
					break;
				case 148:
					Name = "Dragonair";
					Type1 = "dragon";
					blnIsVeryRare = true;
					break;
				case 149:
					Name = "Dragonite";
					Type1 = "dragon";
					Type2 = "flying";
					blnIsVeryRare = true;
					break;
				case 150:
					Name = "Mewtwo";
					Type1 = "psychic";
					blnIsVeryRare = true;
					break;
				case 151:
					Name = "Mew";
					Type1 = "psychic";
					blnIsVeryRare = true;
					break;
			}
			// Set even when no case matched, so an unknown id is looked up at most once per
			// object.
			blnParsed = true;
		}
	}

	/**
	 * Each getter runs the lookup first, so no separate initialisation call is needed and the
	 * getters can be called in any order.
	 */
	public String getName()
	{
		getInformation();
		return Name;
	}

	public String getType1()
	{
		getInformation();
		return Type1;
	}

	public String getType2()
	{
		getInformation();
		return Type2;
	}

	public Boolean getIsVeryRare()
	{
		getInformation();
		return blnIsVeryRare;
	}

	/**
	 * Callback invoked when downloading pokemon information from the Pokevision API has completed
	 */
	public interface Download_Complete
	{
		/**
		 * Invoked from Download_Pokemon.onPostExecute on the UI thread, possibly with an empty
		 * list; it is not invoked when a download or JSON parse fails, so callers get no result at
		 * all rather than an empty list in that case.
		 */
		void onDownloadFinished(List<Pokemon> lstPokemon);
	}

	/** Address of the PokeVision site that both the scan and the data URLs start with **/
	public static String strServiceUrl = "https://pokevision.com";

	/** Static helper function to allow the class to initialize itself **/
	public static void Refresh(Download_Complete dwnComplete, LatLng llPokeLocation)
	{
		// A fresh Downloader per call keeps each refresh's location, callback and retry stem
		// separate from those of any other refresh in flight.
		Downloader downloader = new Downloader(dwnComplete, llPokeLocation);
		// Returns at once; results arrive later through the callback. Because AsyncTask.execute
		// and the Handler used for retries rely on the main looper, Refresh is meant to be called
		// from the UI thread.
		downloader.execute();
	}

	/** Contained class to handle the data downloading and preperation of the pokemon object **/
	private static class Downloader
	{
		/**
		 * The three fields are read by the inner task classes; strLastPokeStem is written in
		 * Download_Pokemon's background method and read by the delayed retry runnable.
		 */
		Download_Complete dwnComplete;
		LatLng llPokeLocation;
		String strLastPokeStem;

		/** Downloader constructor **/
		public Downloader(Download_Complete dwnComplete, LatLng llPokeLocation)
		{
			this.dwnComplete = dwnComplete;
			this.llPokeLocation = llPokeLocation;
		}

		public void execute()
		{
			try
			{
				// Download_JobID is a non-static inner class, so it reaches this Downloader's
				// location, callback and downloadUrl directly.
				Download_JobID downloadTask = new Download_JobID();
				downloadTask.execute();
			}
			catch(Exception ex)
			{
				Log.d("awalker", "ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
			}
		}

		/**
		 * Base for download process, retrieves strings for parsing
		 * @param strUrl URL to download
		 * @return String of JSON Data for parsing
		 * @throws IOException
		 */
		private String downloadUrl(String strUrl) throws IOException {
			// Every exception raised while connecting or reading is logged and swallowed, so a
			// failed request returns this empty string. Only closing the stream in the finally
			// block can throw; callers then fail when new JSONObject parses the empty string.
			String strData = "";
			InputStream iStream = null;
			HttpURLConnection urlConnection = null;
			try
			{
				Log.d("Downloading: ", strUrl);
				URL url = new URL(strUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.connect();
				// HttpURLConnection throws an IOException here for error statuses of 400 and
				// above, which sends those responses down the empty-string path.
				iStream = urlConnection.getInputStream();
				// The reader uses the platform default charset, and readLine drops line breaks, so
				// a multi-line body comes back joined into one line.
				BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
				StringBuilder sb = new StringBuilder();
				String line = "";
				while ((line = br.readLine()) != null)
				{
					sb.append(line);
				}
				strData = sb.toString();
				Log.d("Downloaded: ", strUrl);
				br.close();
			}
			catch(Exception e)
			{
				Log.d("Download Exception", e.toString());
			}
			finally
			{
				// Both handles are released on success and on failure; the reader closing first on
				// success also closes this stream.
				if(iStream!=null)
				{
					iStream.close();
				}
				if(urlConnection!=null)
				{
					urlConnection.disconnect();
				}
			}
			return strData;
		}

		/**
		 * Obtains the jobID from Pokevision's API service, this is required to obtain the pokemon
		 * spawned around the given location
		 */
		private class Download_JobID extends AsyncTask<Void, Void, String>
		{
			/**
			 * Base of download process, passes current coordinates to retrieve stem for jobID obtain
			 * @param noParam No param requested or required here
			 * @return String of JSON Data for parsing
			 */
			@Override
			protected String doInBackground(Void... noParam)
			{
				String strJSON = "";
				try
				{
					// Double-to-string concatenation gives e.g. 51.5 and -0.12 as "51.5/-0.12";
					// values below 0.001 in magnitude print in E notation, such as 1.0E-4.
					String strLocationSegments = llPokeLocation.latitude + "/" + llPokeLocation.longitude;
					// The scan request's JSON reply is expected to hold the "jobId" consumed in
					// onPostExecute.
					strJSON = downloadUrl(strServiceUrl + "/map/scan/" + strLocationSegments);
				}
				catch(Exception e)
				{
					try
					{
						// The logging is wrapped in its own try so no exception can escape
						// doInBackground; the task then returns the empty string.
						Log.d("Background Task", e.toString());
					}
					catch(Exception ex)
					{
						Log.d("awalker", "ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
					}
				}
				return strJSON;
			}

			/**
			 * Once information has been downloaded, this method parses it, obtains the required segment
			 * information for the pokemon info download.
			 * @param result Raw data string for further parsing to obtain jobID
			 */
			@Override
			protected void onPostExecute(String result)
			{
				// Runs on the UI thread, which makes it a legal place to start the next AsyncTask.
				super.onPostExecute(result);
				try
				{
					// An empty reply, non-JSON text or a missing "jobId" key all throw
					// JSONException here, which ends the chain without calling the callback.
					String strJobID = new JSONObject(result).getString("jobId");
					// Rebuilt from the same location as the scan, so the data request's stem
					// matches the coordinates that were scanned, e.g. "51.5/-0.12/" followed by
					// the job id.
					String strLocationSegments = llPokeLocation.latitude + "/" + llPokeLocation.longitude;
					String strStem = strLocationSegments + "/" + strJobID;
					Download_Pokemon downloadTask = new Download_Pokemon();
					downloadTask.execute(strStem);
				}
				catch(JSONException ex)
				{
					Log.d("awalker", "ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
					return;
				}
			}
		}

		/**
		 * Downloads and handles parsing, and even retrying of information from Pokvision for spawned
		 * pokemon information.
		 */
		private class Download_Pokemon extends AsyncTask<String, Void, String>
		{
			/**
			 * JSON Data is downloaded and passed to the converter
			 * @param strStem major segments of url is passed to the task
			 * @return JSON String for parsing
			 */
			@Override
			protected String doInBackground(String... strStem)
			{
				String strJSON = "";
				try
				{
					// Saved on the Downloader so the delayed retry can request the same stem;
					// since retries run one after another, each reads the stem written by the run
					// before it.
					strLastPokeStem = strStem[0];
					// Data requests use the "/map/data/" path, while the scan used "/map/scan/".
					String strURL = strServiceUrl + "/map/data/" + strStem[0];
					strJSON = downloadUrl(strURL);
				}
				catch(Exception e)
				{
					Log.d("Background Task", e.toString());
				}
				return strJSON;
			}

			/**
			 * Parses the data to fill the correct information
			 * @param result JSON string holding all pokemon information
			 */
			@Override
			protected void onPostExecute(String result)
			{
				// Runs on the UI thread, so the Handler created below binds to the main looper and
				// the callback is delivered there.
				super.onPostExecute(result);
				try
				{
					List<Pokemon> lstPokemon = new ArrayList<>();
					JSONObject jObject = new JSONObject(result);

					// The status is checked only when the key exists; a missing key, or any status
					// other than "in_progress", goes on to read the "pokemon" array.
					if(jObject.has("jobStatus"))
					{
						// Placing default first does not change the matching: only "in_progress"
						// diverts, and every other value leaves the switch and continues to
						// parsing.
						switch(jObject.getString("jobStatus"))
						{
							default:
								break;

							case "in_progress":
								//Job still running: request the same stem again in three seconds,
								//without holding the UI thread meanwhile.
								new Handler().postDelayed(new Runnable()
								{
									public void run()
									{
										// A new task is built for each retry because an AsyncTask
										// instance can be executed only once; running the finished
										// one again would throw IllegalStateException.
										Download_Pokemon downloadTask = new Download_Pokemon();
										downloadTask.execute(strLastPokeStem);
									}
								}, 3000);
								// Skips parsing and the callback for this round; polling continues
								// every three seconds for as long as the service keeps reporting
								// in progress.
								return;
						}
					}

					// Throws JSONException when the key is absent or is not an array, e.g. a
					// finished job whose reply carries only a status, and no callback follows.
					JSONArray arrPokemon = jObject.getJSONArray("pokemon");

					// An empty array still reaches the callback, as an empty list.
					for (int intPokemon = 0; intPokemon < arrPokemon.length(); intPokemon++)
					{
						// Each item gets its own Pokemon, so the species lookup stays lazy and
						// runs separately for every object.
						Pokemon objPokemon = new Pokemon();
						JSONObject jsonPokemon = arrPokemon.getJSONObject(intPokemon);
						// The id, expiration_time, pokemonId, latitude and longitude keys are
						// required: if any item lacks one, the getter throws, the whole batch is
						// dropped, and no callback is made.
						objPokemon.id = jsonPokemon.getLong("id");
						objPokemon.expiration_time = jsonPokemon.getLong("expiration_time");
						objPokemon.pokemonId = jsonPokemon.getInt("pokemonId");
						objPokemon.latitude = jsonPokemon.getDouble("latitude");
						objPokemon.longitude = jsonPokemon.getDouble("longitude");
						// Optional keys are read only when present, which keeps the batch alive
						// when an item omits them.
						if(jsonPokemon.has("uid"))
							objPokemon.uid = jsonPokemon.getString("uid");
						if(jsonPokemon.has("is_alive"))
							objPokemon.is_alive = jsonPokemon.getBoolean("is_alive");
						// The list keeps the order of the JSON array.
						lstPokemon.add(objPokemon);
					}
					// Reached only after every item parsed; any exception raised inside the
					// callback itself is caught by the generic handler below and logged.
					dwnComplete.onDownloadFinished(lstPokemon);
				}
				catch(JSONException ex)
				{
					// JSON errors are logged separately from other exceptions; either way,
					// processing stops here without notifying the caller.
					Log.d("awalker", "JSON Ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
				}
				catch(Exception ex)
				{
					Log.d("awalker", "ex: " + ex.getMessage() + "\r\n" + Arrays.toString(ex.getStackTrace()));
				}
			}
		}
	}

}
