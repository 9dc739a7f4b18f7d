package app.settings

/** Handed to SettingsStore by its creator; the store reads no key from it. */
class SettingsKeys
