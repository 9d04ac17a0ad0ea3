/*
 * Checks MongoDB in two stages: first it reads the driver's cluster description for a connected,
 * healthy server, then, if enabled, it runs a ping command. Ping results are cached in the shared
 * ServiceRuntimeState, so a healthy ping is repeated only after the configured interval, unless
 * the caller forces it or the last ping failed. Each outcome is returned as an UP or DOWN result
 * whose method label shows which stage decided it.
 */
package com.prinono.updentalpro.watchDog.checker;

import com.prinono.updentalpro.watchDog.enums.HealthType;
import com.prinono.updentalpro.watchDog.properties.ServiceWatchdogProperties;
import com.prinono.updentalpro.watchDog.result.HealthCheckResult;
import com.prinono.updentalpro.watchDog.result.ServiceRuntimeState;
import com.mongodb.client.MongoClient;
import com.mongodb.connection.ClusterDescription;
import com.mongodb.connection.ServerConnectionState;
import com.mongodb.connection.ServerDescription;

import lombok.RequiredArgsConstructor;

import org.bson.Document;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@RequiredArgsConstructor
@Component
public class MongoServiceHealthChecker implements ServiceHealthChecker {

	/**
	 * ObjectProvider lets the checker be created when no Mongo beans exist; getIfAvailable then
	 * yields null and the check reports DOWN.
	 */
	private final ObjectProvider<MongoClient> mongoClientProvider;
	private final ObjectProvider<MongoTemplate> mongoTemplateProvider;

	@Override
	public HealthType supportType() {
		return HealthType.MONGO;
	}

	@Override
	public HealthCheckResult check(String serviceKey, ServiceWatchdogProperties.WatchServiceConfig config,
			ServiceRuntimeState runtimeState, boolean force) {
		long start = System.currentTimeMillis();

		MongoClient mongoClient = mongoClientProvider.getIfAvailable();
		MongoTemplate mongoTemplate = mongoTemplateProvider.getIfAvailable();
		// Without a client, no stage can run, so the result is DOWN before any timing or ping.
		if (mongoClient == null) {
			return HealthCheckResult.down(serviceKey, config.getServiceName(), "mongo-cluster-description",
					System.currentTimeMillis() - start, "MongoClient is not available");
		}

		try {
			ClusterDescription clusterDescription = mongoClient.getClusterDescription();
			boolean clusterAlive = hasConnectedServer(clusterDescription);

			if (!clusterAlive) {
				return HealthCheckResult.down(serviceKey, config.getServiceName(), "mongo-cluster-description",
						System.currentTimeMillis() - start, "Mongo cluster has no connected server: "
								+ summarizeCluster(clusterDescription));
			}

			// With pinging disabled, a connected server in the cluster description is enough to
			// report UP.
			if (!config.isUseMongoPing()) {
				return HealthCheckResult.up(serviceKey, config.getServiceName(), "mongo-cluster-description",
						System.currentTimeMillis() - start, "cluster description ok");
			}

			long now = System.currentTimeMillis();
			HealthCheckResult lastPingResult = runtimeState.getLastMongoPingResult();

			// Ping when forced, when no ping is cached, when the last ping was DOWN, or when the
			// interval has passed; e.g. interval 30000, last ping at 1000, now 20000: 19000 <
			// 30000, so an UP cached ping is reused.
			boolean needPing = force || lastPingResult == null || !lastPingResult.isUp()
					|| now - runtimeState.getLastMongoPingTime() >= config.getMongoPingIntervalMs();

			if (!needPing) {
				return HealthCheckResult.up(serviceKey, config.getServiceName(),
						"mongo-cluster-description-with-cached-ping", System.currentTimeMillis() - start,
						"cluster description ok, cached ping ok");
			}

			// The template is only needed when a real ping must run, so its absence does not
			// affect cached or description-only results.
			if (mongoTemplate == null) {
				return HealthCheckResult.down(serviceKey, config.getServiceName(), "mongo-ping",
						System.currentTimeMillis() - start, "MongoTemplate is not available");
			}

			HealthCheckResult pingResult = doPing(serviceKey, config, mongoTemplate);

			// Time and result are stored even when the ping fails, and a stored DOWN makes the
			// next call ping again.
			runtimeState.setLastMongoPingTime(now);
			runtimeState.setLastMongoPingResult(pingResult);

			return pingResult;

		} catch (Exception e) {
			// Exceptions from reading the cluster description are reported under the
			// cluster-description label; ping failures are handled inside doPing.
			return HealthCheckResult.down(serviceKey, config.getServiceName(), "mongo-cluster-description",
					System.currentTimeMillis() - start, e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}

	/**
	 * An empty server list, or servers that are connecting or not ok, gives false.
	 */
	private boolean hasConnectedServer(ClusterDescription clusterDescription) {
		return clusterDescription.getServerDescriptions().stream().anyMatch(
				serverDescription -> serverDescription.getState() == ServerConnectionState.CONNECTED  && serverDescription.isOk());
	}

	/**
	 * Summaries are joined with "; "; an empty list gives "no server descriptions".
	 */
	private String summarizeCluster(ClusterDescription clusterDescription) {
		return clusterDescription.getServerDescriptions().stream().map(this::summarizeServer)
				.reduce((left, right) -> left + "; " + right).orElse("no server descriptions");
	}

	private String summarizeServer(ServerDescription serverDescription) {
		String exceptionMessage = serverDescription.getException() == null ? "none"
				: serverDescription.getException().getClass().getSimpleName() + ": "
						+ serverDescription.getException().getMessage();
		return "address=" + serverDescription.getAddress() + ", state=" + serverDescription.getState() + ", ok="
				+ serverDescription.isOk() + ", exception=" + exceptionMessage;
	}

	private HealthCheckResult doPing(String serviceKey, ServiceWatchdogProperties.WatchServiceConfig config,
			MongoTemplate mongoTemplate) {
		// A separate start time makes the reported cost cover only the ping command.
		long start = System.currentTimeMillis();

		try {
			Document result = mongoTemplate.executeCommand("{ ping: 1 }");

			Object ok = result.get("ok");
			// Parsing the text form accepts ok as 1, 1.0 or "1"; a non-numeric value throws and is
			// reported DOWN by the catch below.
			boolean alive = ok != null && Double.parseDouble(ok.toString()) == 1D;

			if (alive) {
				return HealthCheckResult.up(serviceKey, config.getServiceName(), "mongo-ping",
						System.currentTimeMillis() - start, "ping ok");
			}

			return HealthCheckResult.down(serviceKey, config.getServiceName(), "mongo-ping",
					System.currentTimeMillis() - start, "ping result: " + result.toJson());

		} catch (Exception e) {
			return HealthCheckResult.down(serviceKey, config.getServiceName(), "mongo-ping",
					System.currentTimeMillis() - start, e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}
}
