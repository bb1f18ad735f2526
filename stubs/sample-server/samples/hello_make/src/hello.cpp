#include <iostream>

int main() {
    std::cout << "Hello from a Makefile sample" << std::endl;
    return 0;
}
