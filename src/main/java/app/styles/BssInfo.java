/*
 * Parses a newline-separated key=value dump of one BSS scan entry into string fields, then derives
 * display values from them. The channel comes from the frequency, the AP name from information
 * element 133, and channel utilization from element 11. The hex IE blob is searched once per
 * element id during parse. Unknown keys are ignored, and missing keys stay empty strings.
 */
package app.styles;

import java.util.Locale;

public class BssInfo {
    private String freq = "", ssid = "", bssid = "", noise = "",
            level = "", age = "", flags = "", snr = "",
            ieElement11 = "", ieElement133 = "";
    public void parse(String data) {
        if(data != null) {
            for (String line : data.split("\n")) {
                // Only the text between the first and second "=" becomes the value; a line with no
                // "=" yields an empty value.
                String[] split = line.split("=");
                String value = split.length > 1 ? split[1] : "";
                switch (split[0]) {
                    case "ie":
                        this.ieElement11 = findElement(value, 11);
                        this.ieElement133 = findElement(value, 133);
                        break;
                    case "bssid":
                        this.bssid = value;
                        break;
                    case "flags":
                        this.flags = value;
                        break;
                    case "freq":
                        this.freq = value;
                        break;
                    case "level":
                        this.level = value;
                        break;
                    case "noise":
                        this.noise = value;
                        break;
                    case "age":
                        this.age = value;
                        break;
                    case "snr":
                        this.snr = value;
                        break;
                    case "ssid":
                        this.ssid = value;
                        break;
                }
            }
        }
    }
    
    // Decodes hex characters 20..52 of element 133
    public String getApName() {
        StringBuilder apName = new StringBuilder();
        if(ieElement133 != null && !ieElement133.isEmpty() && ieElement133.length() > 52){
            // The 32 hex characters give 16 byte values, each cast to a char; for example "4150"
            // appends "AP". Data of 52 characters or fewer yields "n/a".
            String ieStr = ieElement133.substring(20, 52);
            for (int x = 0; x < ieStr.length(); x = x + 2) apName.append((char) Integer.parseInt(ieStr.substring(x, x + 2), 16));
        }
        else apName.append("n/a");

        return apName.toString();
    }
    
    public String getChannel() {
        int frq = ValueUtils.parseIntOrZero(this.freq);
        // 2484 MHz is checked first because the 2.4 GHz formula below would not give 14 for it.
        if (frq == 2484) {
            return "14";
        }
        // Worked cases: 2412 gives (2412-2407)/5 = 1; 5180 gives 5180/5-1000 = 36; 5955 gives
        // 5955/5-1190 = 1. An unparseable freq becomes 0 and gives (0-2407)/5 = -481.
        return (frq >= 2484) ? (frq <= 5000 || frq >= 5900) ? String.valueOf((frq / 5) - 1190) : String.valueOf((frq / 5) - 1000) : String.valueOf((frq - 2407) / 5);
    }
    
    public String getChannelUtilizationPercent() {
        return (this.ieElement11 == null || this.ieElement11.isEmpty() || this.ieElement11.length() <= 6) ? "n/a" :
                new StringBuilder().append(String.format(Locale.getDefault(), "%.1f", Integer.parseInt(this.ieElement11.substring(4, 6), 16) / 255.0f * 100.0f)).append("%").toString();
    }
    
    // Walks the hex-encoded information elements (id, length, data) looking for idx
    private String findElement(String ieData, int idx) {
        // Each step reads a one-byte id and a one-byte length, then returns the data if the id
        // matches. Otherwise it recurses past 2+length bytes; for example "0B03AABBCC" with idx 11
        // returns "AABBCC".
        if(ieData == null || ieData.isEmpty()) {
            return "";
        }
        // Data of four hex characters or fewer cannot hold a header and data, so the search ends
        // with "".
        if(ieData.length() > 4) {
            int eid = Integer.parseInt(ieData.substring(0, 2), 16);
            int elen = Integer.parseInt(ieData.substring(2, 4), 16);
            if(idx == eid && ieData.length() >= 4 + elen * 2) {
                return ieData.substring(4, 4 + elen * 2);
            } else {
                return findElement(ieData.substring(4 + elen * 2), idx);
            }
        }
        return "";
    }
    
    public String getFreq() {
        return freq;
    }
    
    public String getNoise() {
        return noise;
    }
}
