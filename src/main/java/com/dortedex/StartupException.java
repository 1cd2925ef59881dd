package com.dortedex;

/**
A simple wrapper to catch any exceptions thrown when starting up
*/
public class StartupException extends Exception {
}
