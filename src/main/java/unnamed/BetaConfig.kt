package unnamed

/**
 * The answer of `/config/update_user_beta_conf` (ConfigService.updateBeta); nothing reads its
 * fields.
 */
class BetaConfig
