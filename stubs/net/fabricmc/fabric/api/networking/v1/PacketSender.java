// Stand-in for Fabric API's PacketSender in this project's test host: packets go to the player's
// network handler.
package net.fabricmc.fabric.api.networking.v1;

@FunctionalInterface
public interface PacketSender {
    void sendPacket(Object packet);
}
