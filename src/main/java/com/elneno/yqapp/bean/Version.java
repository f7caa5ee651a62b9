/*
 * Plain holder for one app release's code, name, time, download address, QR code and introduction
 * lines.
 */
package com.elneno.yqapp.bean;

import java.util.Date;
import java.util.List;

public class Version {
    public Date create_time;
    public String download_address;
    public List<String> introduce;
    public Integer version_code;
    public String version_name;
    public String version_qrcode;
}
