package com.galmetra.bus.consumer.model;

// 空 model
public class EmptyModel {

}
