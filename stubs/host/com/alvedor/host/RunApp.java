// The start: the app in its host, Robolectric, from the manifest's launcher activity, driven from
// the keyboard, on a tall screen that shows whole lists. Each command is followed by what the
// screen then shows. run.sh starts it.
package com.alvedor.host;

import android.content.Intent;

import com.alvedor.rider.activities.TrackingActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RunApp {
    private static final String HELP = "commands: type ID TEXT | click ID [N] | back | wait SECONDS"
            + " | gps LAT LNG [SPEED BEARING] | track LAT LNG | show | quit";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunApp.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        AppHost host = new AppHost();
        host.launch();
        System.out.print(host.screen());
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] word = line.trim().split("\\s+");
            int shownOutside = host.outside.size();
            long settle = 1500;
            try {
                switch (word[0]) {
                    case "type":
                        host.type(word[1], word.length > 2 ? line.trim().split("\\s+", 3)[2] : "");
                        break;
                    case "click":
                        host.click(word[1], word.length > 2 ? Integer.parseInt(word[2]) - 1 : 0);
                        break;
                    case "back":
                        host.back();
                        break;
                    case "wait":
                        settle = (long) (Double.parseDouble(word[1]) * 1000);
                        break;
                    case "gps":
                        host.gps(Double.parseDouble(word[1]), Double.parseDouble(word[2]),
                                word.length > 3 ? Float.parseFloat(word[3]) : 0, word.length > 4 ? Float.parseFloat(word[4]) : 0);
                        break;
                    case "track":
                        host.start(new Intent(host.app, TrackingActivity.class)
                                .putExtra("latitude", Double.parseDouble(word[1]))
                                .putExtra("longitude", Double.parseDouble(word[2])));
                        break;
                    case "show":
                    case "":
                        settle = 0;
                        break;
                    default:
                        System.out.println(HELP);
                        continue;
                }
                host.settle(settle);
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            for (String uri : host.outside.subList(shownOutside, host.outside.size()))
                System.out.println("to another app: " + uri);
            System.out.print(host.screen());
        }
    }
}
