package com.talroza.newhometv.data.model;

/**
 * Response type of NetworkService.getWeather, which nothing calls; no field of it is read.
 */
public class Weather {
}
