package iptv.smart.xciptv.xtream.m3u.player.live.tv.channels

import java.nio.file.Paths
import provider.IptvProviderServer

/** Starts the IPTV provider stand-in (stubs/provider) with its sample playlist, on a free port of this machine. */
fun startProvider(): IptvProviderServer =
    IptvProviderServer(0, Paths.get("stubs/provider/www"), Paths.get("stubs/provider/accounts.txt")).apply { start() }
