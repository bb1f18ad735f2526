#include <string>

std::string greeting() { return "Hello from CMake"; }
