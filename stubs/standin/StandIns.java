/*
 * Starts the stand-ins for the app's servers: the portal (lists, access, mail, rebroadcasting) and
 * the ShoutCast station, on loopback ports given by the settings portal.port and station.port.
 * Data come from data.dir, mails land in mail.dir.
 */
package standin;

import java.io.File;

public class StandIns {

	public static void main(String[] args) throws Exception {
		File data = new File(System.getProperty("data.dir", "stubs/data"));
		Portal portal = new Portal(Integer.getInteger("portal.port", 18080), data, new File(System.getProperty("mail.dir", "target/mail")));
		Station station = new Station(Integer.getInteger("station.port", 18001), data);
		System.out.println("Portal (HTTP proxy) on 127.0.0.1:" + portal.port() + ", station at " + station.link());
	}
}
