package ads;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Devices on the local network, as the kernel's neighbour table lists them: the IP addresses of
 * the complete entries of /proc/net/arp. Empty when the table cannot be read.
 */
public class LanScanner {

    private static final String ARP_TABLE = "/proc/net/arp";
    /**
     * The Flags column's value for a complete entry.
     */
    private static final String COMPLETE = "0x2";

    public String[] getDevices() {
        List<String> devices = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(ARP_TABLE))) {
            // Skips the header line.
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                // The columns are IP address, HW type, Flags, HW address, Mask and Device, so
                // Flags is column 2.
                String[] columns = line.trim().split("\\s+");
                if (columns.length > 2 && COMPLETE.equals(columns[2])) {
                    devices.add(columns[0]);
                }
            }
        } catch (IOException e) {
            // Only logged; the result is then empty.
            SdkLog.logDebug("No neighbour table: " + e.getMessage());
        }
        return devices.toArray(new String[0]);
    }
}
