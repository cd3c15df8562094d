/**
 * Stand-in for a MongoDB server: it serves mongo-java-server 1.40.0 with its memory backend on
 * localhost:27017, the port MongoClientManager fixes, until the process is stopped. Nothing is
 * kept on disk, so every start begins empty.
 */
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStubServer {

	public static void main(String[] args) throws InterruptedException {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("localhost", 27017);
		System.out.println("MongoDB stand-in serving on localhost:27017");
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		Thread.currentThread().join();
	}

}
