/*
 * Mutable record shared by a loader task and its callback: the request fields, the range position,
 * the progress counters and the loaded bytes.
 */
package cc.com.privitia.loader;

public class LoaderInfo{
	
	public String url;
	public String filePath="";
	public String rootPath="";
	public String fileName="";
	public int index;
	public int bytesLoaded;
	public int bytesTotal;
	public int size=0;
	public int from=0;
	public boolean completeFlag=false;
	public byte[] buf;
	public Integer type;
	public MassLoaderCallback callback;
	public void dispose(){
		buf=null;
		callback=null;
	}

}
