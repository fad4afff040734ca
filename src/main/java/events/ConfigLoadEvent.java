package events;

/** Posted once WordConfig.config has been loaded. */
public class ConfigLoadEvent {}
