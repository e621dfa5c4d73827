/*
 * Serves configuration values read from key=value text files through the Config interface.
 * startService either reads the listed files once or, when a check interval is set, starts a
 * Checker daemon. The daemon's provide step rereads each file whose modification time has
 * advanced, and its consume step sleeps for the interval. Values from all files share one map, so
 * a key in a later file overrides the same key from an earlier one, and keys removed from a file
 * stay until stop. Typed getters parse the stored string and return zero when the key is missing
 * or the value cannot be parsed.
 */
package tit.service.business.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import tit.base.ServiceBase;
import tit.base.Utility;
import tit.util.thread.Daemon;
import tit.util.thread.DaemonControl;
import tit.util.thread.DaemonRunnable;

public class FileConfigService extends ServiceBase implements Config, FileConfigServiceMBean {

    protected String[] mConfigFiles = null;
    protected long mFileCheckInterval = 0;
    
    /**
     * Shared key-to-value map; loadConfigFile and the readers lock on it so a reload does not
     * interleave with lookups.
     */
    private Map mData = null;
    /**
     * Last modification time seen for each file, indexed like mConfigFiles; because it starts at
     * 0, the first load reads every existing file.
     */
    private long[] mLastTime = null;
    private Daemon mChecker = null;

    /**
     * StringTokenizer treats this as a delimiter set, so "a=b=c" stores key a with value b, and
     * "a==b" stores a with b.
     */
    private String C_DELIMITER = "=";


    public double getDouble(String key) {
        String data = getString(key);
        if (data == null) {
            return 0.0;
        }
        try {
            // A missing key reaches here as the empty string, whose parse failure falls through to
            // 0.0 like any other unparsable value.
            return Double.parseDouble(data);
        }
        catch (NumberFormatException e) {}
        return 0.0;
    }


    public float getFloat(String key) {
        String data = getString(key);
        if (data == null) {
            return 0.0f;
        }
        try {
            return Float.parseFloat(data);
        }
        catch (NumberFormatException e) {}
        return 0.0f;
    }

    public int getInt(String key) {
        String data = getString(key);
        if (data == null) {
            return 0;
        }
        try {
            return Integer.parseInt(data);
        }
        catch (NumberFormatException e) {}
        return 0;
    }


    public long getLong(String key) {
        String data = getString(key);
        if (data == null) {
            return 0L;
        }
        try {
            return Long.parseLong(data);
        }
        catch (NumberFormatException e) {}
        return 0L;
    }


    public Object getObject(String key) {
        // Reads the field once into a local so the lock and the lookup use the same map.
        Map data = mData;
        synchronized (data) {
            return data.get(key);
        }
    }


    public String getString(String key) {
        Object data = getObject(key);
        if (data == null) {
            // A missing key reads as the empty string, never null.
            return "";
        }
        else {
            // mData is filled only by loadConfigFile, which stores strings, so the cast holds.
            return (String) data;
        }
    }


    public boolean contains(String key) {
        Map data = mData;
        synchronized (data) {
            return data.containsKey(key);
        }
    }


    public String[] getConfigFiles() {
        return mConfigFiles;
    }


    public void setConfigFiles(String[] configFiles) {
        mConfigFiles = configFiles;
        // Each path is resolved through Utility.getSystemPath when set, so startService and the
        // loader work with the resolved paths.
        if(mConfigFiles != null)
            for(int i=0; i<mConfigFiles.length; i++)
                mConfigFiles[i] = Utility.getSystemPath(mConfigFiles[i]);
    }


    public void startService() throws Exception {
        // With no files configured, the service starts without a map and without registering with
        // ConfigUtility.
        if ((mConfigFiles == null) || (mConfigFiles.length <= 0)) {
            return;
        }
        
        mLastTime = new long[mConfigFiles.length];
        mData = new HashMap();

        // A positive interval leaves all loading, including the first, to the Checker daemon
        // instead of reading here.
        if (mFileCheckInterval > 0) {
            mChecker = new Daemon(new Checker());
            mChecker.start();
        }
        else {
            loadConfigFile(System.currentTimeMillis());
        }
        ConfigUtility.register(this);
    }


    public void stopService() throws Exception {
        if (mChecker != null) {
            mChecker.stop();
            mChecker = null;
        }
        mData = null;
        ConfigUtility.unregister(this);
    }


    public long getFileCheckInterval() {
        return mFileCheckInterval;
    }


    public void setFileCheckInterval(long interval) {
        mFileCheckInterval = interval;
    }


    protected void loadConfigFile(long time) throws Exception {
        Object obj = null;
        for (int i = 0; i < mConfigFiles.length; i++) {
            File f = new File(mConfigFiles[i]);
            if (f.exists()) {
                InputStream in = null;
                BufferedReader bfr = null;
                try {
                    // 설정 파일이 수정되었으면 다시 읽고, 그렇지 않으면 읽지 않는다.
                    if (f.lastModified() > mLastTime[i]) {
                        in = f.toURL().openStream();
                        bfr = new BufferedReader(new InputStreamReader(in));
                        String line = null;
                        String key = null;
                        String value = null;
                        synchronized (mData) {
                        	// 기존에 읽어온 데이터를 초기화하지 않는다.
                            StringTokenizer st = null;
                            while ((line = bfr.readLine()) != null) {
                                // Lines that are empty, start with whitespace or '#', or lack '='
                                // are skipped; for example " port=80" and "#port=80" are ignored.
                                if (line.length() > 0
                                        && Character.isWhitespace(line.charAt(0)) != true
                                        && line.charAt(0) != '#'
                                        && line.indexOf(C_DELIMITER) != -1) {
                                    st = new StringTokenizer(line, C_DELIMITER);
                                    // A line such as "key=" yields one token and is ignored, so it
                                    // cannot clear an earlier value.
                                    if (st.countTokens() >= 2) {
                                        key = st.nextToken();
                                        value = st.nextToken();
                                        mData.put(key, value);
                                    }
                                }
                            }
                        }
                    }
                    // Reached only after a read that did not throw; if an IOException stops the
                    // read, the old time stays and the file is retried on the next pass.
                    mLastTime[i] = f.lastModified();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                finally {
                    if (bfr != null) {
                        bfr.close();
                    }
                    if (in != null) {
                        in.close();
                    }
                }
            }
        }
    }

    /**
     * Daemon callbacks: provide rereads changed files and consume pauses for mFileCheckInterval,
     * while the lifecycle hooks accept every transition.
     */
    class Checker implements DaemonRunnable {

        public void consume(Object obj, DaemonControl ctrl) throws Throwable {
            try {
                Thread.currentThread().sleep(mFileCheckInterval);
            }
            catch (InterruptedException e) {
            }
        }


        public void garbage() {
        }


        public boolean onResume() {
            return true;
        }


        public boolean onStart() {
            return true;
        }


        public boolean onStop() {
            return true;
        }


        public boolean onSuspend() {
            return true;
        }


        public Object provide(DaemonControl ctrl) throws Throwable {
            loadConfigFile(System.currentTimeMillis());
            return null;
        }
    }
}
