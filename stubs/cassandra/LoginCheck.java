// Stand-in server replacement for YugabyteDB (YCQL) used by tests and the example:
// waits until a CQL login works on the stub Cassandra (run by ./start with Cassandra's class path,
// which contains the DataStax driver 3.x).
// Usage: java -cp CP LoginCheck.java host port user password timeoutSeconds [serverPid]
import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.QueryOptions;
import com.datastax.driver.core.Session;
import java.net.InetSocketAddress;
import java.net.Socket;

public class LoginCheck {
    public static void main(String[] a) throws Exception {
        String host = a[0], user = a[2], password = a[3];
        int port = Integer.parseInt(a[1]);
        long deadline = System.currentTimeMillis() + Long.parseLong(a[4]) * 1000L;
        Long pid = a.length > 5 ? Long.valueOf(a[5]) : null;
        String last = "";
        while (System.currentTimeMillis() < deadline) {
            if (pid != null && !ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(false)) {
                System.err.println("LoginCheck: server process " + pid + " is gone");
                System.exit(2);
            }
            try (Socket probe = new Socket()) { // cheap check before starting a driver
                probe.connect(new InetSocketAddress(host, port), 500);
            } catch (Exception e) {
                last = e.toString();
                Thread.sleep(500);
                continue;
            }
            try (Cluster c = Cluster.builder().addContactPoint(host).withPort(port)
                    .withCredentials(user, password).withoutJMXReporting().withoutMetrics()
                    .withQueryOptions(new QueryOptions().setMetadataEnabled(false)).build();
                 Session s = c.connect()) {
                String v = s.execute("SELECT release_version FROM system.local").one().getString(0);
                System.out.println("LoginCheck: logged in as " + user + ", Cassandra " + v);
                System.exit(0);
            } catch (Exception e) {
                last = e.toString();
            }
            Thread.sleep(1000);
        }
        System.err.println("LoginCheck: timed out; last error: " + last);
        System.exit(1);
    }
}
