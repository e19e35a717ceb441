/*
 * Compares a remote version list with the local cache's versionMap.txt to decide which resources
 * are stale. Both lists use the format of one "key\tversion" line per entry. init must run first,
 * since it creates both maps. Callers use getVersion or getVerionResLocal to check or read cached
 * items, and updateVersion to record a newly cached version and rewrite the local file.
 */
package cc.com.privitia.managers;

import android.util.Log;

import cc.com.privitia.utils.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class VersionManager {

	private static HashMap<String,String> versionMap;
	public static HashMap<String,String> txtMap;
	private static String versionTxtData;
	public static String mapText;
	
	public VersionManager() {
	}
	
	public static void init(byte[] res){
		txtMap = new HashMap<String,String>();
		versionMap = new HashMap<String,String>();
		
		readVersion(res,txtMap);
		// The local list is read through ResManager, so resPath must already be set.
		byte[] local = ResManager.getRes("/versionMap.txt");
		versionTxtData = readVersion(local,versionMap);
		mapText = new String(local);
	}
	
	public static byte[] getVerionResLocal(String item){
		byte[] result=null;
		// Local bytes are returned only when the versions match; a stale item gives null.
		if(getVersion(item).equals("")){
			result = ResManager.getRes("/"+item);
		}
		return result;
	}
	
	// returns the remote version if it differs from the local one, otherwise ""
	public static String getVersion(String item){
		
		// Removes the leading slash so that "/a.js" matches the key "a.js".
		if(item.indexOf("/")==0){
			item = item.replaceFirst("/", "");
		}
		String localVersion="";
		String versionTxt="";
		if(txtMap != null && !txtMap.isEmpty()){
			versionTxt = getValue(txtMap,item);
			localVersion = getValue(versionMap,item);
		}
		// Example: remote "3" against local "2" returns "3"; "3" against "3" returns "". An item
		// missing from both lists also returns "".
		if(versionTxt.equals(localVersion)){
			versionTxt="";
		}
		return versionTxt;
	}
	
	public static void updateVersion(String resKey,String version){
		if(!version.equals("")){
			Boolean needUpdate = versionMap.containsKey(resKey);
			versionMap.put(resKey, version);
			
			// Replacing an existing key means rebuilding the whole text in HashMap order; a new
			// key is just appended.
			if(needUpdate){
				Iterator<String> keyIter = versionMap.keySet().iterator();
				versionTxtData = ""; 
				while (keyIter.hasNext()) { 
					 String key = keyIter.next(); 
					 versionTxtData+=key+"\t"+versionMap.get(key)+"\n";
				}
			}else{
				versionTxtData+=resKey+"\t"+version+"\n";
			}

			String path = ResManager.resPath+"/versionMap.txt";
			byte[] data = versionTxtData.getBytes();
			FileUtils.writeFile(new File(path), data);
			Log.e("MainActivity", path+"  "+data.length);
				
		}
	}

	private static String readVersion(byte[] res, HashMap<String,String> map) {
		String data = new String(res);
		// An empty file or the literal text "empty" means no entries, and the stored text then
		// starts as "".
		if(res.length==0 || data.equals("empty")){
			data = "";
		}else{
			String[] list = data.split("\\n");
			String[] item;
			for(int i=0;i<list.length;i++){
				if(list[i] != null && list[i] != ""){
					item = list[i].split("\t");
					// Lines with fewer than two tab-separated fields are skipped; a key that
					// appears again overwrites its earlier value.
					if(item.length>=2){
						Log.e("MainActivity", item[0]+"==="+item[1]);
						map.put(item[0], item[1]);
					}
				}
			}
		}
		return data;
	}

	private static String getValue(HashMap<String,String> map,String key){
		return map.containsKey(key)?map.get(key):"";
	}
}
