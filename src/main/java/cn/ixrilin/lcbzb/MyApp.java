/*
 * Keeps one shared MainModel for the whole process and saves it as JSON in a private app file.
 * onCreate records the instance and loads the saved model before any activity runs. Callers change
 * M and then call Serialize to write it back, so the file holds the state as of the last explicit
 * save.
 */
package cn.ixrilin.lcbzb;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class MyApp extends Application {

    public static String SERVER="http://app.example/";
    public static String FILENAME = "lcbzbyyj.state";

    private static MyApp mInstance = null;

    /**
     * Starts as an empty model, so the app still works when no saved state exists or loading
     * fails.
     */
    public MainModel M = new MainModel();
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance=this;
        DeserilazeData();
    }

    public void Serialize()
    {
        try{
            Log.d("yyj","trying to seialized ");
            String data =JsonWriter.objectToJson(M);
            FileOutputStream fos = openFileOutput(FILENAME, Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, which matches the default-charset reader
            // used when loading.
            fos.write(data.getBytes());
            fos.close();
        }
        catch (Exception e)
        {
            Log.d("yyj","failed to seialized, message: "+ e.getMessage());
        }
    }

    public void DeserilazeData()
    {
        try{

            FileInputStream fis = openFileInput(FILENAME);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            MainModel data = (MainModel)JsonReader.jsonToJava(sb.toString());
            M = data;

        }
        catch(Exception e)
        {
            Log.d("yyj","failed to deserilize, message=" + e.getMessage());
        }

    }
}
