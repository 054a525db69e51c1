// Stand-in for the pay hub that hosts the channel plug-in (its framework classes can't be had here): a game's pay request.
package com.vallera.oversea.api.request;

public class CTIGameRequest {
}
