# Stand-in for a oneAPI installation's setvars.sh (used as ONEAPI_ROOT by the tests and the README's
# start): like an installation's script, it exports the compiler's variables, prepends to PATH and
# marks the environment as set up.
ONEAPI_ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
export ONEAPI_ROOT
export CMPLR_ROOT="$ONEAPI_ROOT/compiler/latest"
export PATH="$CMPLR_ROOT/linux/bin:$PATH"
export CPATH="$CMPLR_ROOT/linux/include${CPATH:+:$CPATH}"
export SETVARS_COMPLETED=1
