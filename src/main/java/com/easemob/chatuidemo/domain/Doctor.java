package com.easemob.chatuidemo.domain;

/** A doctor contact; LoginActivity only keeps an empty list of them. */
public class Doctor {
}
